/*
 * Shows an account registration dialog with username, password and confirmation fields.
 * Registering validates the fields in order, marks the first bad field red with a toast, and
 * otherwise calls accountPasswordReg while a loading dialog is shown. A text watcher shared by all
 * three fields restores their normal color on the next edit. A successful registration stores the
 * new user locally and returns to a new LoginDialog, as the back icon does.
 */
package com.example.mylibrary.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.bean.User;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.LogUtils;
import com.example.mylibrary.utils.MyToastUtils;
import com.example.mylibrary.utils.ResourceUtils;

public class RegisterDialog extends BaseDialog implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivDismiss;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private Button btnRegister;
    private LinearLayout llPanel;
    private TextView tvChangeTel;
    private LinearLayout etAccountInput;
    private boolean isChecked;
    private ImageView ivAgree;
    private TextView tvAgreement;
    private TextView tvPrivacy;

    @Override
    protected void initView(View view) {
        // Views are looked up by resource name through ResourceUtils rather than by R ids.
        ivBack = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_back"));
        ivDismiss = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_dismiss"));
        etUsername = view.findViewById(ResourceUtils.getIdById(mActivity, "et_account"));
        etPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
        etConfirmPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "et_repeat_password"));
        // The register button is the view whose id is named btn_enter_game.
        btnRegister = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_enter_game"));
        llPanel = view.findViewById(ResourceUtils.getIdById(mActivity, "ll_register_panel"));
        tvChangeTel = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_change_tel_register"));
        etAccountInput = view.findViewById(ResourceUtils.getIdById(mActivity, "et_account_input"));
        ivAgree = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_read_agreement"));
        tvAgreement = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_agreement"));
        tvPrivacy = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_privacy"));

        // 设置事件监听
        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        btnRegister.setOnClickListener(this);

        // 添加文本变化监听
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (Color.parseColor("#666666") != etUsername.getTextColors().getDefaultColor()) {
                    etUsername.setTextColor(Color.parseColor("#666666"));
                }
                if (Color.parseColor("#666666") != etPassword.getTextColors().getDefaultColor()) {
                    etPassword.setTextColor(Color.parseColor("#666666"));
                }
                if (Color.parseColor("#666666") != etConfirmPassword.getTextColors().getDefaultColor()) {
                    etConfirmPassword.setTextColor(Color.parseColor("#666666"));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        etUsername.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etConfirmPassword.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        // The close icon only dismisses. The back icon dismisses and opens a fresh LoginDialog on
        // the SdkCenter context, which must be an Activity for the cast.
        if (v == ivDismiss) {
            dismissDialog();
        } else if (v == ivBack) {
            dismissDialog();
            LoginDialog mLoginDialog = new LoginDialog();
            mLoginDialog.showDialog((Activity) SdkCenter.getInstance().getContext());
        } else if (v == btnRegister) {
            accountPasswordReg();
        }
    }

    private void accountPasswordReg() {
        // These are the fields' live Editable buffers, so the success callback reads the texts as
        // they are when the response arrives.
        Editable useName = etUsername.getText();
        Editable usePass = etPassword.getText();
        Editable confirmPass = etConfirmPassword.getText();
        // matches requires the whole text to be 6 to 12 ASCII letters or digits: "abc123" passes,
        // while "abc12" and "abc_123" fail.
        if (useName == null || !useName.toString().matches("[0-9A-Za-z]{6,12}")) {
            etUsername.setTextColor(Color.parseColor("#EA5D5C"));
            MyToastUtils.showShortToast(mActivity, "登錄帳號 必須是6-12位的數字或字母組合");
            return;
        }
        if (usePass == null || !usePass.toString().matches("[0-9A-Za-z]{6,12}")) {
            etPassword.setTextColor(Color.parseColor("#EA5D5C"));
            MyToastUtils.showShortToast(mActivity, "登錄密碼 必須是6-12位的數字或字母組合");
            return;
        }
        // Compared only after the password has passed, so an empty confirmation fails here as a
        // mismatch.
        if (!confirmPass.toString().equals(usePass.toString())) {
            etConfirmPassword.setTextColor(Color.parseColor("#EA5D5C"));
            MyToastUtils.showShortToast(mActivity, "兩次密碼不一致");
            return;
        } else {
            // The loading dialog is shown on the SdkCenter context, not on mActivity.
            LoadingDialog.getInstance().startDialog((Activity) SdkCenter.getInstance().getContext());
            HttpApi.accountPasswordReg(mActivity, useName.toString(), usePass.toString(), new HttpResultListener() {
                @Override
                public void onSuccess(ResponseDataBean response) {
                    LoadingDialog.getInstance().stopDialog();
                    // On code 1, the entered name and password are saved as the new login user and
                    // the registration is reported through HttpApi.reg. The dialog is then
                    // replaced by a LoginDialog.
                    if (response.getCode() == 1) {
                        User user = new User();
                        user.setUName(useName.toString());
                        user.setUPass(usePass.toString());
                        SPModel.setLoginNewUser(mActivity, user);
                        HttpApi.reg(useName.toString());
                        dismissDialog();
                        LoginDialog mLoginDialog = new LoginDialog();
                        mLoginDialog.showDialog((Activity) SdkCenter.getInstance().getContext());
                    } else {
                        // Failures keep the dialog open and show the server message.
                        LogUtils.E("快速註冊失敗  " + response.getMsg());
                        MyToastUtils.showShortToast(mActivity, response.getMsg());
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // Network errors also stop the loading dialog and show the raw message.
                    LoadingDialog.getInstance().stopDialog();
                    LogUtils.E(msg);
                    MyToastUtils.showShortToast(mActivity, msg);
                }
            });
        }
    }

    @Override
    protected String inflateLayoutName() {
        return "register_dialog";
    }
}
