/*
 * Static entry points the game calls, each delegating to the SdkCenter singleton. Most first check
 * VerificationInit and, for user data or payment, getLoginStatus, returning a fallback of "", 0,
 * "0" or null instead of failing. Past the checks they read the parsed SystemBean, read stored
 * user data through SPModel, start an SDK activity, or call HttpApi. The floating icon is kept in
 * one static field shared by createFloat and closeFloat.
 */
package com.example.mylibrary.center;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.mylibrary.activity.AnnouncementDialog;
import com.example.mylibrary.activity.FloatIconView;
import com.example.mylibrary.activity.SdkPayActivity;
import com.example.mylibrary.activity.WebViewKefuActivity;
import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.CreateGameOrderBean;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.center.listener.GameListener;
import com.example.mylibrary.dialog.LoginDialog;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.LogUtils;

public class SdkMethod {
    /**
     * Holds at most one floating icon at a time; createFloat sets it, and closeFloat closes it and
     * clears the field.
     */
    public static FloatIconView floatIconView;

    //SDK 初始化
    public static void initCenter(Activity mContext, GameListener gameListener,boolean debug) {
        // Simply forwards the call; a second call after success is ignored inside SdkCenter.init.
        SdkCenter.getInstance().init(mContext, gameListener,debug);
    }

    //在线客服
    public static void customer() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return;
        }
        // The stored context is the game's activity, so no new-task flag is needed here, unlike in
        // gotoZhuanpan.
        Intent intent = new Intent(SdkCenter.getInstance().getContext(), WebViewKefuActivity.class);
        SdkCenter.getInstance().getContext().startActivity(intent);
    }
    //CDN地址
    public static String getCdnUrl() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return "";
        }
        return SdkCenter.getInstance().getSystemBean().getAppcdnurl();
    }
    //公告内容
    public static String getNoticeContent() {
        // These system getters read straight through the SystemBean that runInit parsed, and its
        // nested Notice and Turntable objects.
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return "";
        }
       return  SdkCenter.getInstance().getSystemBean().getNotice().getContent();
    }
    //公告值
    public static int getNoticeStatus() {
        // Returns 0 when not initialised, which a caller cannot tell apart from a real status of
        // 0.
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return 0;
        }
        return  SdkCenter.getInstance().getSystemBean().getNotice().getStatus();
    }
    //转盘值
    public static int getTurntableStatus() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return 0;
        }
        return  SdkCenter.getInstance().getSystemBean().getTurntable().getStatus();
    }
    //转盘值
    public static int getTurntableClose() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return 0;
        }
        return  SdkCenter.getInstance().getSystemBean().getTurntable().getClose();
    }
    //转盘链接
    public static String getTurntableUrl() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return "";
        }
        return SdkCenter.getInstance().getSystemBean().getTurntable().getUrl();
    }
    //转盘图标
    public static String getTurntableImg() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            // Unlike the other string getters, this one falls back to null, so callers must handle
            // null.
            return null;
        }
        return  SdkCenter.getInstance().getSystemBean().getTurntable().getImg();
    }
    //获取用户标识
    public static String getUserCode() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return "";
        }
        if (!SdkCenter.getInstance().getLoginStatus()) {
            LogUtils.D("游戏 尚未登陆 请先登陆您的账户");
            return "";
        }
        // The account id comes from SPModel storage, which LoginOut resets to "".
        return SPModel.getAccountId(SdkCenter.getInstance().getContext());
    }

    //获取用户ID
    public static int getUserId() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return 0;
        }
        if (!SdkCenter.getInstance().getLoginStatus()) {
            LogUtils.D("游戏 尚未登陆 请先登陆您的账户");
            return 0;
        }
        // Reads the stored login user from SPModel, not the in-memory SdkCenter state.
        return SPModel.getLoginNewUser(SdkCenter.getInstance().getContext()).getId();
    }

    public static String getUsername() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            // Falls back to "0" rather than ""; gotoZhuanpan uses that value to fill {userName}
            // when no user is logged in.
            return "0";
        }
        if (!SdkCenter.getInstance().getLoginStatus()) {
            LogUtils.D("游戏 尚未登陆 请先登陆您的账户");
            return "0";
        }
        return SPModel.getLoginNewUser(SdkCenter.getInstance().getContext()).getUName();
    }

    //跳转登录
    public static void login() {
        // The cast holds because SdkCenter.init only takes an Activity.
        Activity activity = (Activity) SdkCenter.getInstance().getContext();
        if (SdkCenter.getInstance().VerificationInit()) {
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.showDialog(activity);
        }else {
            SdkCenter.getInstance().runInit();
            LoginDialog loginDialog = new LoginDialog();
            loginDialog.showDialog(activity);
        }
    }

    //注销
    public static void outLogin() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return;
        }
        if (!SdkCenter.getInstance().getLoginStatus()) {
            LogUtils.D("SDK 尚未登陆");
            return;
        }
        // LoginOut clears the stored login data, tells the game and stops the online timer.
        SdkCenter.getInstance().LoginOut();
    }

    //跳转充值预绑定
    public static void gamePayOrder(String Money,String RoleCode,String ServerCode,String StealCode , String StealName ,String StealOrderId , String StealOther ) {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return;
        }
        if (!SdkCenter.getInstance().getLoginStatus()) {
            LogUtils.D("SDK 尚未登陆");
            return;
        }
        // Both pay methods send the same bean type as the "PAY_INFO" extra; only this one also
        // passes the game's own order id.
        CreateGameOrderBean createGameOrderBean =  new CreateGameOrderBean();
        createGameOrderBean.Money=Money;
        createGameOrderBean.RoleCode=RoleCode;
        createGameOrderBean.ServerCode=ServerCode;
        createGameOrderBean.StealCode=StealCode;
        createGameOrderBean.StealName=StealName;
        createGameOrderBean.StealOther=StealOther;
        createGameOrderBean.StealOrderId=StealOrderId;
        Intent intent = new Intent(SdkCenter.getInstance().getContext(), SdkPayActivity.class);
        intent.putExtra("PAY_INFO", createGameOrderBean);
        SdkCenter.getInstance().getContext().startActivity(intent);
    }
    //跳转充值
    public static void gamePay(String Money,String RoleCode,String ServerCode,String StealCode , String StealName ,String StealOther ) {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return;
        }
        // The bean is filled before the login check, but nothing is sent when logged out;
        // StealOrderId keeps its default of "".
        CreateGameOrderBean createGameOrderBean =  new CreateGameOrderBean();
        createGameOrderBean.Money=Money;
        createGameOrderBean.RoleCode=RoleCode;
        createGameOrderBean.ServerCode=ServerCode;
        createGameOrderBean.StealCode=StealCode;
        createGameOrderBean.StealName=StealName;
        createGameOrderBean.StealOther =StealOther;
        if (!SdkCenter.getInstance().getLoginStatus()) {
            LogUtils.D("SDK 尚未登陆");
            return;
        }

        Intent intent = new Intent(SdkCenter.getInstance().getContext(), SdkPayActivity.class);
        intent.putExtra("PAY_INFO", createGameOrderBean);
        SdkCenter.getInstance().getContext().startActivity(intent);
    }
    //上报角色信息
    public static void setRole(String GameCode , String ServerCode , String UserName , String Grade,String Vip ,String Balance) {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return;
        }
        if (!SdkCenter.getInstance().getLoginStatus()) {
            LogUtils.D("SDK 尚未登陆");
            return;
        }
        // Failures are only logged and never reported to the game.
        HttpApi.setRole(GameCode, ServerCode, UserName , Grade, Vip, Balance, new HttpResultListener() {
            @Override
            public void onSuccess(ResponseDataBean bean) {
               // Only code 1 counts as success; any other code is logged with the server message.
               if(bean.getCode()!=1){
                   LogUtils.E("游戏角色创建或者更新失败  "+bean.getMsg());
               }
            }
            @Override
            public void onError(int code, String msg) {
                LogUtils.E("游戏角色创建或者更新失败  "+msg);
            }
        });
    }
    public static void createFloat(Activity activity) {
        // A second call while an icon exists is ignored, so only one icon is created until
        // closeFloat clears the field.
        if (floatIconView == null) {
            floatIconView = new FloatIconView(activity);
        }
    }
    public static void closeFloat(Activity activity) {
        if (floatIconView != null) {
            floatIconView.closeFloat();
            floatIconView = null;
        }
    }
    public static void createDialog(Activity activity) {
            // Shows a new announcement dialog on each call, with no init check.
            new AnnouncementDialog(activity).show();
    }
    public static void gotoZhuanpan() {
        if (!SdkCenter.getInstance().VerificationInit()) {
            LogUtils.D("SDK 尚未初始化");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The view intent is resolved by the system to an app that handles the URL, and it starts
        // in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Fills the placeholders in the turntable URL: with user id 42 and name "bob",
        // "…?id={userID}&n={userName}" becomes "…?id=42&n=bob". When no user is logged in, the id
        // becomes 0 and the name "0".
        String url=getTurntableUrl().replace("{userID}",String.valueOf(getUserId())).replace("{userName}",getUsername());
        intent.setData(Uri.parse(url));
        SdkCenter.getInstance().getContext().startActivity(intent);
    }
}
