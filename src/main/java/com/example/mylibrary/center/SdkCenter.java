/*
 * Keeps the SDK's single shared state: the game activity, its listener config, the parsed
 * SystemBean, and the login, update and init flags. init stores the activity and config, then
 * calls runInit up to five times; runInit fetches the system settings, parses them, checks for a
 * newer app version and tells the game listener. VerificationInit gates most public calls in
 * SdkMethod on that state. A Timer, started by StartTime and cancelled by LoginOut, polls an
 * online endpoint each minute, may end the process, and sends one report after a count of runs.
 */
package com.example.mylibrary.center;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.example.mylibrary.api.Config;
import com.example.mylibrary.api.HttpApi;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.OnlineBean;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.bean.SystemBean;
import com.example.mylibrary.center.config.SdkConfig;
import com.example.mylibrary.center.listener.GameListener;
import com.example.mylibrary.dialog.UpdateDialog;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.LogUtils;
import com.example.mylibrary.utils.MyToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SdkCenter {
    /**
     * Counts timer runs while a user name is stored; RemindTask sets it to -1 after its one
     * report, which stops further counting.
     */
    public int mTimers;//计时器
    public boolean SysInit;
    public boolean LoginStatus;
    private SdkConfig sdkConfig;
    private SystemBean systemBean;
    private Activity mContext;
    private DialogFragment dialoging;
    /**
     * Boxed flag set only by VersionUpdata when the update dialog is shown; it starts as false, so
     * getUpdataStatus never unboxes null.
     */
    private Boolean UpdataIng=false;
    public Timer OnlineTimer;

    /**
     * Creates the timer when none runs. The first run comes after 1 ms, then one run every 60 000 ms.
     */
    public void StartTime() {
        // LoginOut cancels and nulls the timer, so a call after logout creates a new one.
        if (OnlineTimer == null) {
            OnlineTimer = new Timer("Timer");
            OnlineTimer.schedule(new RemindTask(), 1, 1000 * 60);
        }
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread, and reaches shared state
     * through getInstance.
     */
    class RemindTask extends TimerTask {
        @Override
        public void run() {
            HttpApi.online(new HttpResultListener() {
                @Override
                public void onSuccess(ResponseDataBean bean) {
                    // The data is parsed before the code is read; with code 1 the process exits
                    // when the status is false, and other codes are ignored.
                    OnlineBean onlineBean = JsonUtils.GsonToBean(bean.getData(), OnlineBean.class);
                    int code = bean.getCode();
                    switch (code) {
                        case 1:
                            if(!onlineBean.getStatus()){ System.exit(0);   }
                             break;
                        case 2:
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    LogUtils.E(msg);
                }
            });

            Log.e("mTimers===",String.valueOf(mTimers));
            //计数超过6次后上报一次，之后置为-1不再计数
            if(SPModel.getUser(SdkCenter.getInstance().getContext()).getUName()!=null && !SPModel.getUser(SdkCenter.getInstance().getContext()).getUName().isEmpty()){
                if (SdkCenter.getInstance().mTimers>6){
                    HttpApi.regvalid(SPModel.getUser(SdkCenter.getInstance().getContext()).getUName());
                    SdkCenter.getInstance().mTimers =-1;
                }else if(SdkCenter.getInstance().mTimers>=0){
                    SdkCenter.getInstance().mTimers++;
                }
            }
        }
    }

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static SdkCenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * gives every thread that same one instance.
     */
    private static final class SingletonHolder {
        private static final SdkCenter INSTANCE = new SdkCenter();
    }

    /**
     * Builds an intent that opens this app's system settings page; FLAG_ACTIVITY_NEW_TASK lets it
     * start from a context that is not an activity.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * A repeat call after success only logs and returns, so the first activity and listener stay;
     * a call after a failed init replaces them and tries again.
     */
    public void init(Activity activity, GameListener gameListener,boolean debug) {
        if (VerificationInit()) {
            LogUtils.D("SdkCenter 已初始化完毕 无需重复初始化");
            return;
        }
        mContext = activity;
        sdkConfig = new SdkConfig();
        sdkConfig.gameListener = gameListener;
        sdkConfig.Debug=debug;

        // Stops at the first success. If all five attempts fail, the SDK stays uninitialised, each
        // failure has shown its own toast, and the install calls below still run.
        for (int i = 0; i < 5; i++) {
            if (runInit()) {
                break;
            }
        }
        HttpApi.install();
        HttpApi.addInstall(mContext);
    }

    /**
     * Called by init and by SdkMethod.login; getSystem hands back the response as its return
     * value, so the outcome is known before this method returns.
     */
    public Boolean runInit() {
        ResponseDataBean responseDataBean = HttpApi.getSystem(mContext);
        try {
            // Only code 1 counts as success. The version check runs before IniSuccess, so the
            // update dialog may already be showing when the game is told that init succeeded.
            if (responseDataBean.getCode() == 1) {
                SysInit = true;
                systemBean = JsonUtils.GsonToBean(responseDataBean.getData(), SystemBean.class);
                VersionUpdata();
                sdkConfig.gameListener.IniSuccess();
                return true;
            } else {
                LogUtils.E("SdkCenter 已初始化失败");
                MyToastUtils.showShortToast(mContext, "游戏初始化失败请联系管理员");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.E("SdkCenter 已初始化失败", e);
            MyToastUtils.showShortToast(mContext, "游戏初始化失败请联系管理员");
        }
        return false;
    }
    /**
     * The dot-separated parts are compared as integers from the left, a missing part counting as
     * 0, e.g. "2.0" is newer than "1.1.7". A non-numeric part makes parseInt throw into runInit's
     * catch.
     */
    public void VersionUpdata(){
        // Num holds the server's version and ver the built-in Config.Version; the loop stops at
        // the first part that differs.
        String[] Num=systemBean.getAppversion().getNumber().split("\\.");
        String[] ver=Config.Version.split("\\.");
        int cmp=0;
        for(int i=0;cmp==0&&i<Math.max(Num.length,ver.length);i++){
            cmp=Integer.compare(i<Num.length?Integer.parseInt(Num[i]):0,i<ver.length?Integer.parseInt(ver[i]):0);
        }
        // cmp is above 0 only when the server version is newer, and the dialog appears only when
        // the server also marks the update as needed. Equal versions, e.g. "1.2" and "1.2.0",
        // leave cmp at 0.
        if(cmp>0){
            if(systemBean.getAppversion().getUpdate()){
                UpdateDialog updateDialog = new UpdateDialog();
                updateDialog.showDialog(mContext);
                UpdataIng=true;
            }
        }
    }


    /**
     * All three must hold: init sets mContext and sdkConfig, and runInit sets SysInit only when it
     * gets code 1.
     */
    public boolean VerificationInit() {
        return mContext != null && sdkConfig != null && SysInit;
    }

    /**
     * Clears the stored account id to "" and removes the stored user before telling the game, then
     * stops the online timer.
     */
    public void LoginOut() {
        LoginStatus = false;
        SPModel.setAccountId(mContext, "");
        SPModel.removeUser(mContext);
        sdkConfig.gameListener.LoginOut();
        if(OnlineTimer != null) { OnlineTimer.cancel(); OnlineTimer = null; }
    }

    /**
     * Sets the flag before calling LoginSuccess, so the game's callback already sees
     * getLoginStatus() as true.
     */
    public void setLoginStatus() {
        LoginStatus = true;
        sdkConfig.gameListener.LoginSuccess();
    }

    public boolean getUpdataStatus() {
        return UpdataIng;
    }
    public boolean getLoginStatus() {
        return LoginStatus;
    }
    public Context getContext() {
        return mContext;
    }
    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }
    public SystemBean getSystemBean() {
        return systemBean;
    }
    public void setDialoging(DialogFragment dialoging) {
        this.dialoging = dialoging;
    }
    public DialogFragment getDialoging() {
        return dialoging;
    }
}
