/*
 * Quick-register dialog. About 500 ms after its views are built, it requests a random account and
 * fills in the name and password. The user can edit these and register. A successful registration
 * saves the credentials as the last new user and returns to LoginDialog, which then prefills them.
 * A failed random-account request also returns to LoginDialog, while a failed registration keeps
 * this dialog open. Back always returns to LoginDialog.
 */
package com.example.mylibrary.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.bean.User;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.LogUtils;
import com.example.mylibrary.utils.MyToastUtils;
import com.example.mylibrary.utils.ResourceUtils;

public class OneRegisterDialog extends BaseDialog {
    private EditText etUserName;
    private EditText etPassword;
    private Button btnRegister;
    private ImageView ivBack;

    @Override
    protected void initView(View view) {
        ivBack = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_back"));
        etUserName = view.findViewById(ResourceUtils.getIdById(mActivity, "et_user_name"));
        etPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
        btnRegister = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_register"));

        // This runs once per view creation, so a recreated view requests another random account.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                //开启Loading
                LoadingDialog.getInstance().startDialog((Activity) SdkCenter.getInstance().getContext());
                //获取随机账号
                HttpApi.getRandomUser(new HttpResultListener() {
                    @Override
                    public void onSuccess(ResponseDataBean bean) {
                        LoadingDialog.getInstance().stopDialog();
                        if (bean.getCode() == 1) {
                            User user = JsonUtils.GsonToBean(bean.getData(), User.class);
                            etUserName.setText(user.getUName());
                            // The cursor moves to the end of the filled name so that editing
                            // appends to it.
                            etUserName.setSelection(etUserName.getText().length());
                            etPassword.setText(user.getUPass());

                        } else {
                            LogUtils.E("快速註冊失敗  " + bean.getMsg());
                            MyToastUtils.showShortToast(mActivity, bean.getMsg());
                            // This dialog is closed and the login dialog opened on both failure
                            // paths of the random-account request, so the user is never left with
                            // empty fields.
                            dismissDialog();
                            LoginDialog loginDialog = new LoginDialog();
                            loginDialog.showDialog((Activity) SdkCenter.getInstance().getContext());

                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LoadingDialog.getInstance().stopDialog();
                        MyToastUtils.showShortToast(mActivity, "快速註冊失敗");
                        dismissDialog();
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.showDialog(mActivity);
                    }
                });
            }
        };
        //延迟500毫秒后请求随机账号
        Handler handler = new Handler();
        handler.postDelayed(r, 500);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                LoginDialog loginDialog = new LoginDialog();
                loginDialog.showDialog((Activity) SdkCenter.getInstance().getContext());
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取账号密码
                final Editable useName = etUserName.getText();
                final Editable usePass = etPassword.getText();

                //判断账号密码合法性
                if (useName != null && useName.length() > 5) {
                    if (usePass != null && usePass.length() > 5) {

                    } else {
                        MyToastUtils.showShortToast(mActivity, "登錄密碼 必須是6-12位的數字或字母組合");
                        return;
                    }
                } else {
                    MyToastUtils.showShortToast(mActivity, "登錄帳號 必須是6-12位的數字或字母組合");
                    return;
                }

                //开启Loading
                LoadingDialog.getInstance().startDialog((Activity) SdkCenter.getInstance().getContext());
                //注册请求
                HttpApi.accountPasswordReg(mActivity, useName.toString(), usePass.toString(), new HttpResultListener() {
                    @Override
                    public void onSuccess(ResponseDataBean bean) {
                        LoadingDialog.getInstance().stopDialog();
                        if (bean.getCode() == 1) {
                            // Only name and password are saved, and LoginDialog reads exactly
                            // these to prefill its fields.
                            User user = new User();
                            user.setUName(useName.toString());
                            user.setUPass(usePass.toString());
                            SPModel.setLoginNewUser(mActivity, user);
                            //打点
                            HttpApi.reg(useName.toString());
                            dismissDialog();
                            LoginDialog loginDialog = new LoginDialog();
                            loginDialog.showDialog((Activity) SdkCenter.getInstance().getContext());
                        } else {
                            // On a rejected registration the dialog stays open so the user can
                            // change the values and retry.
                            LogUtils.E("快速註冊失敗  " + bean.getMsg());
                            MyToastUtils.showShortToast(mActivity, bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LoadingDialog.getInstance().stopDialog();
                        LogUtils.E(msg);
                        MyToastUtils.showShortToast(mActivity, msg);
                    }
                });

            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    protected String inflateLayoutName() {
        return "one_key_register_dialog";
    }
}
