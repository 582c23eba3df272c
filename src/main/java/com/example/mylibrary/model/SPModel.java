/*
 * Static accessors for one preferences file, read and written through SPUtils with the application
 * context. It holds simple values: a device id, a floating position, an account id, an auto-login
 * flag, an optional API URL and the current user as JSON. It also keeps a JSON object of
 * remembered login users, keyed by user name, whose values are each user's own JSON string.
 * Reading that list also deletes any entry that fails to parse, so later reads skip it. The
 * channel id is not stored; it is read from the package through WalleChannelReader.
 */
package com.example.mylibrary.model;

import android.content.Context;

import com.example.mylibrary.api.Config;
import com.example.mylibrary.bean.User;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.SPUtils;
import com.example.mylibrary.wallchannel.WalleChannelReader;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 *  Description: SP本地化
 */
public class SPModel {

    /**
     * Every key below lives in this one preferences file, so renaming it leaves previously saved
     * values unreachable.
     */
    private static final String SP_NAME = "sdk_sp";

    public static void setUUID(Context context, String uidString) {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("MYUUID", uidString);
    }

    public static String getUUID(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("MYUUID", "");
    }

    public static void setFloatX(Context context, int x) {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("floatX", x);
    }

    public static int getFloatX(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getInt("floatX");
    }

    public static void setFloatY(Context context, int y) {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("floatY", y);
    }

    public static int getFloatY(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getInt("floatY");
    }

    public static void setAccountId(Context context, String accountId) {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("account_id", accountId);
    }

    public static String getAccountId(Context context) {
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("account_id", "");
    }

    public static void setRememberPassword(Context context, boolean flag) {
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("isAutoLogin", flag);
    }

    public static boolean getRememberPassword(Context context) {
        // Stored under "isAutoLogin" and defaults to true when it was never set.
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getBoolean("isAutoLogin", true);
    }

    public static void removeLoginUser(Context context, String uid) {
        // An empty uid clears the whole map by writing "{}"; a null uid throws
        // NullPointerException here.
        if (uid.equals("")) {
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("LoginUser", "{}");
        } else {
            String list = SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("LoginUser", "{}");
            try {
                Map<String, String> maps = JsonUtils.GsonToMaps(list);
                // The map is written back only when the key exists; a parse failure is printed and
                // leaves the stored string unchanged.
                if (maps.containsKey(uid)) {
                    maps.remove(uid);
                    String listJson = JsonUtils.BeanToJson(maps);
                    SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("LoginUser", listJson);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addLoginUser(Context context, User user) {
        String list = SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("LoginUser", "{}");
        try {
            Map<String, String> maps = JsonUtils.GsonToMaps(list);
            // Keyed by user name, so adding a name again replaces its earlier entry; the result
            // looks like {"alice":"{...user json...}"}, with each user nested as a string.
            maps.put(user.getUName(), JsonUtils.BeanToJson(user));
            String listJson = JsonUtils.BeanToJson(maps);
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("LoginUser", listJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static LinkedList<User> getLoginUserList(Context context) {
        LinkedList<User> list = new LinkedList<>();
        String strArr = SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("LoginUser", "{}");
        try {
            Map<String, String> maps = JsonUtils.GsonToMaps(strArr);
            Set<Map.Entry<String, String>> entries = maps.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String value = entry.getValue();
                try {
                    // Each user is parsed separately, so one bad entry does not drop the rest.
                    list.add(JsonUtils.GsonToBean(value, User.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Removal rewrites the stored string, not the local map being iterated, so the
                    // loop is not disturbed.
                    removeLoginUser(context, entry.getKey());
                }
            }
        } catch (Exception e) {
            // If the outer string cannot be parsed, the list returned is empty.
            e.printStackTrace();
        }

        return list;
    }

    public static void setLoginNewUser(Context context, User user) {
        try {
            String listJson = JsonUtils.BeanToJson(user);
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("LoginNewUser", listJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static User getLoginNewUser(Context context) {
        // With nothing saved, the empty object "{}" is parsed instead.
        String str = SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("LoginNewUser", "{}");
        return JsonUtils.GsonToBean(str, User.class);
    }

    public static String getApiUrl(Context context) {
        // Falls back to Config.API_URL when no override has been saved.
        return SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("APIURLKEY", Config.API_URL);
    }

    public static void setApiUrl(Context context, String apiUrl) {
        try {
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("APIURLKEY", apiUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUser(Context context, User user) {
        try {
            // Serialised with Gson directly and read back through JsonUtils.GsonToBean in getUser.
            String userJson = new Gson().toJson(user);
            SPUtils.getInstance(context.getApplicationContext(), SP_NAME).put("MyUser", userJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static User getUser(Context context) {
        String str = SPUtils.getInstance(context.getApplicationContext(), SP_NAME).getString("MyUser", "{}");
        return JsonUtils.GsonToBean(str, User.class);
    }

    public static void removeUser(Context context) {
        // After removal, getUser parses the "{}" default.
        SPUtils.getInstance(context.getApplicationContext(), SP_NAME).remove("MyUser");
    }

    public static String getChannelId(Context context) {
        // Read on every call rather than cached in preferences.
        return WalleChannelReader.getChannel(context);
    }
}
