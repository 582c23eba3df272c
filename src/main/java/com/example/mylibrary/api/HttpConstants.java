/*
 * Endpoint URLs for the signed requests in HttpApi, each formed by appending a path to
 * Config.API_URL. They are computed once when the class initialises, so changing the non-final
 * Config.API_URL afterwards does not affect them. Paths group under /api/user, /api/pay,
 * /api/system and /api/install.
 */
package com.example.mylibrary.api;

public class HttpConstants {

    public static final String URL_SYSTEM = Config.API_URL + "/api/system/index";

    public static final String URL_RANDOMUSER = Config.API_URL + "/api/user/getRandomUser";

    public static final String URL_ACCOUNTPASSREG = Config.API_URL + "/api/user/accountPasswordReg";

    public static final String URL_INSTALL = Config.API_URL + "/api/install/add";

    public static final String URL_ACCOUNTPASSLOGN = Config.API_URL + "/api/user/accountPasswordLogin";

    public static final String URL_SETROLE = Config.API_URL + "/api/user/setRole";

    //游戏渠道设置role
    public static final String URL_SETGAMEROLE = Config.API_URL + "/api/user/setGameRole";

    public static final String URL_EDITXIAOHAO = Config.API_URL + "/api/user/editXiaohao";

    public static final String URL_GETPINGTAIBIBALANCE = Config.API_URL + "/api/user/getPingtaibiBalance";

    public static final String URL_CREATEGAMEORDER = Config.API_URL + "/api/pay/createGameOrder";

    //渠道支付创建游戏订单
    public static final String URL_CREATEGAMECHANNELORDER = Config.API_URL + "/api/pay/creategamechannelorder";

    public static final String URL_GETPAYCHANNEL = Config.API_URL + "/api/pay/getAppPayChannel";

    public static final String URL_CREATEPAYORDER = Config.API_URL + "/api/pay/createPayOrder";

    /**
     * A base URL: HttpApi.getorderStatus appends a slash and the order id.
     */
    public static final String URL_GETORDERSTATUC = Config.API_URL + "/api/pay/getorderStatus";

    //渠道接入游戏轮询
    public static final String GAMECHANNLELORDERSTATUS = Config.API_URL + "/api/pay/getGameChannelOrderStatus";

    /**
     * HttpApi.online appends a slash and the stored user's id.
     */
    public static final String URL_ONLINE = Config.API_URL + "/api/user/online";

}
