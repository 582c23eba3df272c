/*
 * Builds the form parameters for each server call and hands them to HttpClient along one of three
 * paths. The install, reg, regvalid, login and pay reports go to the /uapi/v1 base with projectId.
 * They are unsigned and fire-and-forget through postVoid, so their outcome is only logged.
 * getSystem blocks on postSync and returns the bean. Every other call posts to an HttpConstants
 * URL through a fresh HttpClient.buid() with signing on, and its result reaches the given
 * HttpResultListener on the main thread. Device ids come from DeviceIdUtil with the SdkCenter
 * context cast to Activity; uid values come from the user stored in SPModel, whose getUser result
 * these methods dereference and so need non-null.
 */
package com.example.mylibrary.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.tools.DeviceIdUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpApi {
    private static final boolean sant = true;

    /**
     * Computed once when HttpApi is initialised, so a later change to the non-final Config.API_URL
     * does not reach these paths.
     */
    private static final String SF_API_URL = Config.API_URL + "/uapi/v1";

    /**
     * Sent as projectId with every /uapi/v1 report.
     */
    private static final String SF_PROJECT_ID = "100";


    /**
     * Here uuid carries the channel id from SPModel while deviceId carries the device id;
     * addInstall uses uuid for the device id instead.
     */
    public static void install() {
        Map<String, String> params = new HashMap<>();
        params.put("projectId", SF_PROJECT_ID);
        params.put("uuid", SPModel.getChannelId(SdkCenter.getInstance().getContext()));

        params.put("deviceId", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));
        HttpClient.postVoid(SF_API_URL + "/app/in", params);
    }

    /**
     * Same fields as install plus the caller's onlyId, posted to /app/rg.
     */
    public static void reg(String onlyId) {


        Map<String, String> params = new HashMap<>();
        params.put("projectId", SF_PROJECT_ID);
        params.put("uuid", SPModel.getChannelId(SdkCenter.getInstance().getContext()));
        params.put("deviceId", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));
        params.put("onlyId", onlyId);
        HttpClient.postVoid(SF_API_URL + "/app/rg", params);
    }

    /**
     * Sends no device or channel fields, only projectId and onlyId.
     */
    public static void regvalid(String onlyId) {
        Map<String, String> params = new HashMap<>();
        params.put("projectId", SF_PROJECT_ID);
        params.put("onlyId", onlyId);
        HttpClient.postVoid(SF_API_URL + "/app/regvalid", params);
    }


    public static void login(String onlyId) {
        Map<String, String> params = new HashMap<>();
        params.put("projectId", SF_PROJECT_ID);
        params.put("onlyId", onlyId);
        HttpClient.postVoid(SF_API_URL + "/app/lg", params);
    }


    /**
     * money and orderNo are forwarded as the caller's strings, with no formatting or checks.
     */
    public static void pay(String onlyId, String orderNo, String money) {
        Map<String, String> params = new HashMap<>();
        params.put("projectId", SF_PROJECT_ID);
        params.put("onlyId", onlyId);
        params.put("money", money);
        params.put("orderNo", orderNo);
        HttpClient.postVoid(SF_API_URL + "/app/ao", params);
    }

    /**
     * Posts with a null listener, so the handler parses the reply but notifies nobody.
     * relation_code is added only for a non-null, non-empty channel id; otherwise the key is
     * absent rather than empty.
     */
    public static void addInstall(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("uuid", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));
        params.put("os", "1");
        String str = SPModel.getChannelId(context);
        if (str != null && !str.equals("")) {
            params.put("relation_code", str);
        }
        HttpClient.buid().post(HttpConstants.URL_INSTALL, params, true, null);
    }

    /**
     * Blocks the caller until postSync's worker thread ends, then returns its bean. channelid is
     * sent as an empty string, and getSignToken skips empty values, so the field is in the body
     * but not in the signature.
     */
    public static ResponseDataBean getSystem(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("channelid", "");
        params.put("uuid", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));
        // Calls DeviceIdUtil a second time only to log the id at error level.
        Log.e("uuiduuid======", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));
        return HttpClient.postSync(HttpConstants.URL_SYSTEM, params);

    }

    /**
     * The empty map still gains a sign entry in post. That entry is the MD5 of Config.API_KEY
     * alone, because no field feeds the signed string.
     */
    public static void getRandomUser(HttpResultListener httpResultListener) {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.buid().post(HttpConstants.URL_RANDOMUSER, params, true, httpResultListener);
    }


    /**
     * Runs the SDK update check first; when getUpdataStatus reports true it returns before any
     * request, and the listener is never called.
     */
    public static void accountPasswordReg(Context context, String u_name, String u_pass, HttpResultListener httpResultListener) {
        SdkCenter.getInstance().VersionUpdata();
        if (SdkCenter.getInstance().getUpdataStatus()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("version", Config.Version);
        params.put("u_name", u_name);//用户名
        params.put("u_pass", u_pass);//用户密码
        params.put("uuid", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));
        params.put("os", "1");
        String str = SPModel.getChannelId(context);
        if (str != null && !str.equals("")) {
            params.put("relation_code", str);
        }
        HttpClient.buid().post(HttpConstants.URL_ACCOUNTPASSREG, params, true, httpResultListener);
    }

    /**
     * Unlike registration, this runs no update check and sends no relation_code; uuid is the
     * device id.
     */
    public static void accountPasswordLogin(String u_name, String u_pass, HttpResultListener httpResultListener) {
        Map<String, String> params = new HashMap<>();
        params.put("version", Config.Version);
        params.put("u_name", u_name);//用户名
        params.put("u_pass", u_pass);//用户密码
        params.put("os", "1");
        params.put("uuid", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));

        HttpClient.buid().post(HttpConstants.URL_ACCOUNTPASSLOGN, params, true, httpResultListener);
    }

    public static void createGameOrder(String money, String role_code, String server_code, String steal_code, String steal_name, String steal_order_id, String steal_other, HttpResultListener httpResultListener) {
        // uid is the stored user's id turned into a string with + ""; the other fields pass
        // through as given.
        Map params = new HashMap();
        params.put("uid", SPModel.getUser(SdkCenter.getInstance().getContext()).getId() + "");
        params.put("server_code", server_code);
        params.put("role_code", role_code);
        params.put("steal_code", steal_code);
        params.put("steal_name", steal_name);
        params.put("steal_order_id", steal_order_id);
        params.put("steal_other", steal_other);
        params.put("money", money);
        HttpClient.buid().post(HttpConstants.URL_CREATEGAMEORDER, params, true, httpResultListener);
    }

    /**
     * Sends both identities: the device id as uuid, the stored user id as uid, and the account id
     * from SPModel as xiao_id.
     */
    public static void setRole(String role_code, String server_code, String name, String combat, String grade, String other, HttpResultListener httpResultListener) {
        Map params = new HashMap();
        params.put("uuid", DeviceIdUtil.getDeviceId((Activity) SdkCenter.getInstance().getContext()));
        params.put("uid", SPModel.getUser(SdkCenter.getInstance().getContext()).getId() + "");
        params.put("xiao_id", SPModel.getAccountId(SdkCenter.getInstance().getContext()));
        params.put("server_code", server_code);
        params.put("role_code", role_code);
        params.put("grade", grade);
        params.put("name", name);
        params.put("combat", combat);
        params.put("other", other);
        HttpClient.buid().post(HttpConstants.URL_SETROLE, params, true, httpResultListener);
    }

    //游戏渠道设置role
    public static void setGameRole(String server_code, String role_code, String grade, String name, String combat, String other, HttpResultListener httpResultListener) {
        Map params = new HashMap();
        params.put("server_code", server_code);
        params.put("role_code", role_code);
        params.put("grade", grade);
        params.put("name", name);
        params.put("combat", combat);
        params.put("other", other);
        HttpClient.buid().post(HttpConstants.URL_SETGAMEROLE, params, true, httpResultListener);
    }

    //修改小号昵称, 无小号id时新建小号
    public static void editXiaohao(String xiao_id, String nickname, HttpResultListener httpResultListener) {
        Map params = new HashMap();
        params.put("uid", SPModel.getUser(SdkCenter.getInstance().getContext()).getId() + "");
        params.put("xiao_id", xiao_id);
        params.put("nickname", nickname);
        HttpClient.buid().post(HttpConstants.URL_EDITXIAOHAO, params, true, httpResultListener);
    }

    /**
     * The user id goes into the URL path, e.g. .../api/user/online/42, and the body holds only the
     * sign.
     */
    public static void online(HttpResultListener httpResultListener) {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.buid().post(HttpConstants.URL_ONLINE + "/" + SPModel.getUser(SdkCenter.getInstance().getContext()).getId(), params, true, httpResultListener);
    }

    public static void getPayChannel(HttpResultListener httpResultListener) {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.buid().post(HttpConstants.URL_GETPAYCHANNEL, params, true, httpResultListener);
    }

    /**
     * type_id and purchase_type are sent as decimal strings, e.g. 3 becomes "3".
     */
    public static void createPayOrder(String money, int type_id, String game_order_id, int purchase_type, HttpResultListener httpResultListener) {
        Map params = new HashMap();
        params.put("uid", SPModel.getUser(SdkCenter.getInstance().getContext()).getId() + "");
        params.put("purchase_type", purchase_type + "");
        params.put("money", money);
        params.put("type_id", type_id + "");
        params.put("game_order_id", game_order_id);
        HttpClient.buid().post(HttpConstants.URL_CREATEPAYORDER, params, true, httpResultListener);
    }

    /**
     * order_id is appended to the path, not sent as a form field.
     */
    public static void getorderStatus(String order_id, HttpResultListener httpResultListener) {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.buid().post(HttpConstants.URL_GETORDERSTATUC + "/" + order_id, params, true, httpResultListener);
    }

    /**
     * As in online, the uid is appended to the URL path rather than sent in the body.
     */
    public static void getPingtaibiBalance(HttpResultListener httpResultListener) {
        HashMap<String, String> params = new HashMap<>();
        String uid = SPModel.getUser(SdkCenter.getInstance().getContext()).getId() + "";
        HttpClient.buid().post(HttpConstants.URL_GETPINGTAIBIBALANCE + "/" + uid, params, true, httpResultListener);
    }

    /**
     * accountId goes out as passport; channelid is empty, so it is posted but left out of the
     * signature.
     */
    public static void createGameChannelOrder(Activity mContext, String accountId, String money, String role_code, String server_code, String steal_code, String steal_name, String steal_other, HttpResultListener httpResultListener) {
        Map<String, String> params = new HashMap<>();
        params.put("channelid", "");
        params.put("passport", accountId);
        params.put("server_code", server_code);
        params.put("role_code", role_code);
        params.put("steal_code", steal_code);
        params.put("steal_name", steal_name);
        params.put("steal_other", steal_other);
        params.put("money", money);
        HttpClient.buid().post(HttpConstants.URL_CREATEGAMECHANNELORDER, params, true, httpResultListener);
    }

    /**
     * Appends order_id to the channel order status path; the body holds only the sign.
     */
    public static void getgameOrderStatus(String order_id, HttpResultListener httpResultListener) {
        HashMap<String, String> params = new HashMap<>();
        HttpClient.buid().post(HttpConstants.GAMECHANNLELORDERSTATUS + "/" + order_id, params, true, httpResultListener);
    }

}
