/*
 * Account and password login screen. On creation it fills the saved account list and prefills the
 * last registered or logged-in user. The user logs in either from the button or by picking a saved
 * account, and both paths go through userLogin. On success the user and account id are stored
 * through SPModel, SdkCenter is marked logged in, and the dialog closes. Other controls toggle
 * remember-password, show or hide the account list, reveal the password, or switch to the register
 * and tourist dialogs.
 */
package com.example.mylibrary.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mylibrary.adapter.SpinnerListAdapter;
import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.Login;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.bean.User;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.LogUtils;
import com.example.mylibrary.utils.MyToastUtils;
import com.example.mylibrary.utils.ResourceUtils;

import java.util.LinkedList;

public class LoginDialog extends BaseDialog implements View.OnClickListener {

    private ImageView rememberPassword;
    private ImageView ivAccountList;
    private ImageView ivShowPassword;
    private TextView tvRegisterNow;
    private Button llTouristLogin;
    private Button btnLogin;
    private EditText etAccount;
    private EditText etPassword;
    private ListView lvAccountList;
    /**
     * This is the same list that backs the adapter, so removals here change what the list view
     * shows.
     */
    private LinkedList<User> loginUserList;



    @Override
    protected void initView(View view) {
        rememberPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "remember_the_password"));
        ivAccountList = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_account_list"));
        ivShowPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_show_password"));
        tvRegisterNow = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_register_now"));
        llTouristLogin = view.findViewById(ResourceUtils.getIdById(mActivity, "ll_tourist_login"));
        btnLogin = view.findViewById(ResourceUtils.getIdById(mActivity, "btn_login"));
        lvAccountList = view.findViewById(ResourceUtils.getIdById(mActivity, "lv_account_list"));
        rememberPassword.setOnClickListener(this);
        ivAccountList.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        tvRegisterNow.setOnClickListener(this);
        llTouristLogin.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        etAccount = view.findViewById(ResourceUtils.getIdById(mActivity, "et_account"));
        etPassword = view.findViewById(ResourceUtils.getIdById(mActivity, "et_password"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The account list is set up before the fields are prefilled from the last new user.
        setAccountList();
        User loginNewUser = SPModel.getLoginNewUser(mActivity);
        // The fields are filled only when both name and password are stored, so a user saved
        // without a password leaves them empty.
        if (loginNewUser != null && loginNewUser.getUName() != null && loginNewUser.getUPass() != null) {
            etAccount.setText(loginNewUser.getUName());
            etPassword.setText(loginNewUser.getUPass());
        }

    }




    @Override
    protected String inflateLayoutName() {
        return "login_dialog";
    }


    /**
     * 设置账号下拉列表
     */
    private void setAccountList() {
        loginUserList = SPModel.getLoginUserList(mActivity);
        //添加适配器
        SpinnerListAdapter adapter = new SpinnerListAdapter(mActivity, loginUserList);
        lvAccountList.setAdapter(adapter);
        adapter.setDeleteListener(new SpinnerListAdapter.MyItemClickListener() {
            @Override
            public void onClick(final View view, int position) {
                // The entry is removed from storage and from the in-memory list by the same
                // position, and the dropdown is hidden afterwards.
                String uname = loginUserList.get(position).getUName();
                SPModel.removeLoginUser(mActivity, uname);
                loginUserList.remove(position);
                lvAccountList.setVisibility(View.GONE);
            }
        });

        //设置监听器
        lvAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uname = loginUserList.get(position).getUName();
                String upass = loginUserList.get(position).getUPass();
                etAccount.setText(uname);
                etPassword.setText(upass);
                // Choosing a saved account logs in straight away with its stored credentials.
                userLogin();

            }
        });

    }



    /**
     * 账号密码登录
     */
    private void userLogin() {
        //获取账号密码
        final Editable useName = etAccount.getText();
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

        //开始遮罩
        LoadingDialog.getInstance().startDialog(mActivity);
        //发送登陆请求
        HttpApi.accountPasswordLogin(useName.toString(), usePass.toString(), new HttpResultListener() {
            @Override
            public void onSuccess(ResponseDataBean bean) {
                LoadingDialog.getInstance().stopDialog();
                // A code of 1 means success, and any other code shows the server message as a
                // toast.
                if (bean.getCode() == 1) {
                    Login login = JsonUtils.GsonToBean(bean.getData(), Login.class);
                    User user = login.getUser();
                    // The plain password is kept on the stored user only while remember-password
                    // is on.
                    if (SPModel.getRememberPassword(mActivity)) {
                        user.setUPass(usePass.toString());
                    }
                    SPModel.setUser(mActivity, user);
                    //保存登录过的账号
                    SPModel.addLoginUser(mActivity, user);
                    // The user is also saved as the last new user, which the next
                    // onActivityCreated uses to prefill the fields.
                    SPModel.setLoginNewUser(mActivity, user);

                    //打点
                    HttpApi.login(useName.toString());
                    // The account id comes from the first entry of the returned list, so the login
                    // data must contain at least one.
                    SPModel.setAccountId(mActivity, Integer.toString(login.getXiaoList().get(0).id));

                    //设置登录状态
                    SdkCenter.getInstance().setLoginStatus();
                    //关闭弹窗
                    dismissDialog();
                    SdkCenter.getInstance().StartTime();

                } else {
                    LogUtils.E("登陆失败失敗  " + bean.getMsg());
                    MyToastUtils.showShortToast(mActivity, bean.getMsg());
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The spinner is stopped on both the success and error paths so it never stays
                // open.
                LoadingDialog.getInstance().stopDialog();

                LogUtils.E("登陆失败失敗  " + msg);
                MyToastUtils.showShortToast(mActivity, msg);
            }
        });
    }






    @Override
    public void onClick(View v) {


        if (v == rememberPassword) {
            //记住密码选项
            boolean status = SPModel.getRememberPassword(mActivity);
            // The icon shows the opposite of the stored value, and then the negated value is
            // saved.
            if (status) {
                rememberPassword.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "ic_uncheck"));
            } else {
                rememberPassword.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "ic_check"));
            }
            SPModel.setRememberPassword(mActivity, !status);
            //账号列表
        } else if (v == ivAccountList) {
            if (lvAccountList.getVisibility() == View.VISIBLE) {
                lvAccountList.setVisibility(View.GONE);
            } else {
                lvAccountList.setVisibility(View.VISIBLE);

            }
            //显示密码
        } else if (v == ivShowPassword) {
            // Only this exact input type counts as hidden. Any other type switches the field to
            // hidden.
            if (etPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ivShowPassword.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "ic_show_password"));

            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ivShowPassword.setImageResource(ResourceUtils.getIdByDrawable(mActivity, "ic_hide_password"));
            }
            //立即注册
        } else if (v == tvRegisterNow) {
            RegisterDialog registerDialog = new RegisterDialog();
            // Because showDialog(Activity) closes the current tracked dialog, opening
            // RegisterDialog also closes this one.
            registerDialog.showDialog((Activity) SdkCenter.getInstance().getContext());

            //游客模式
        } else if (v == llTouristLogin) {
            OneRegisterDialog oneRegisterDialog = new OneRegisterDialog();
            // Tourist mode opens the quick-register dialog, which replaces this one the same way.
            oneRegisterDialog.showDialog((Activity) SdkCenter.getInstance().getContext());

            //登陆按钮
        } else if (v == btnLogin) {
            userLogin();
        }


    }


}
