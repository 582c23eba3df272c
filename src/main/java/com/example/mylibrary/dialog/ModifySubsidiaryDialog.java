/*
 * Dialog for renaming a sub-account with the id given to its constructor. OK sends the typed
 * nickname, and Cancel or Back just close the dialog. On a successful reply the returned
 * sub-account list is passed to the AccountMgr set through setAccountMgr and the dialog closes,
 * while a failed reply only shows a toast and keeps the dialog open.
 */
package com.example.mylibrary.dialog;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.bean.Xiaohao;
import com.example.mylibrary.interfaces.AccountMgr;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.MyToastUtils;
import com.example.mylibrary.utils.ResourceUtils;

public class ModifySubsidiaryDialog extends BaseDialog {
    private Button btnCancel;
    private Button btnOK;
    private EditText edtNickname;
    private TextView tvTitle;
    private ImageView ivBack;

    private AccountMgr accountMgr;
    private String nickname;
    private String id;
    private String op;

    /**
     * An empty public constructor is what Android uses to recreate a fragment.
     */
    public ModifySubsidiaryDialog() {
    }

    /**
     * The id is what requestUrl sends as the sub-account to edit.
     */
    public ModifySubsidiaryDialog(String nickname, String id) {
        this.nickname = nickname;
        this.id = id;
    }

    @Override
    protected String inflateLayoutName() {
        return "modify_subsidiary_dialog";
    }


    @Override
    protected void initView(View view) {
        btnCancel = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_cancel"));
        btnOK = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_ok"));
        edtNickname = view.findViewById(ResourceUtils.getIdById(mActivity, "et_nickname"));
        tvTitle = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_title"));
        ivBack = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_back"));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is sent as it is, with no length or empty check before the
                // request.
                requestUrl(edtNickname.getText().toString());
            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // This adds a half-strength dim on top of the dim flag BaseDialog already sets.
        lp.dimAmount = 0.5f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }


    private void requestUrl(String str){
        HttpApi.editXiaohao(id, str, new HttpResultListener() {
            @Override
            public void onSuccess(ResponseDataBean bean) {
                if (bean.getCode() == 1) {
                    // The data is parsed as a list of Xiaohao and handed to accountMgr, so
                    // setAccountMgr must be called before OK can succeed.
                    accountMgr.createAccount(JsonUtils.jsonToList(bean.getData(), Xiaohao.class));
                    dismissDialog();
                } else {
                    MyToastUtils.showShortToast(mActivity, bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                MyToastUtils.showShortToast(mActivity, msg);
            }
        });
    }


    /**
     * This must be set before the dialog is shown, because requestUrl calls it without a null
     * check.
     */
    public void setAccountMgr(AccountMgr accountMgr) {
        this.accountMgr = accountMgr;
    }
}
