/*
 * Posts forms to the server with OkHttp, signs them with an MD5 of sorted fields plus
 * Config.API_KEY, and downloads an update file. An instance made by buid() owns a main-looper
 * Handler and one listener field. post and upDownLoad set the listener, do their work on other
 * threads and send Messages: what 1 for a request result, 2 for download progress, 3 for download
 * completion. The handler turns those Messages into HttpResultListener callbacks on the main
 * thread. Worker and handler share a result map with code, msg and data, where code 0 means
 * success. Because post overwrites the listener, HttpApi uses a fresh instance per request; the
 * static postVoid only logs, while postSync and getSync block the caller on a joined thread.
 */
package com.example.mylibrary.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.utils.JsonUtils;
import com.example.mylibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    /**
     * Written by post and upDownLoad and read by the handler when a message is dispatched, so a
     * second post on the same instance sends earlier replies to the newer listener.
     */
    private HttpResultListener httpResultListener;
    /**
     * Only buid() assigns it, and post and upDownLoad send to it, so those methods need an
     * instance from buid().
     */
    private Handler handler;

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if MD5 is unavailable.
     */
    public static String toMd5(String str) {
        String token = null;
        try {
            byte[] bt = str.getBytes();
            MessageDigest mgd = MessageDigest.getInstance("md5");
            mgd.reset();
            mgd.update(bt);
            byte[] bt2 = mgd.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bt2) {
                // Masks the signed byte to 0-255, e.g. -1 becomes 255 and prints as ff. A value
                // below 16 such as 10 prints as a, so it is padded to 0a to keep two digits per
                // byte.
                int i = b & 0xff;
                String fStr = Integer.toHexString(i);
                if (fStr.length() == 1) {
                    fStr = "0" + fStr;
                }
                buffer.append(fStr);

            }
            token = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Sorts entries by key with String.compareTo, which is code-unit order, so uppercase sorts
     * before lowercase. Each usable entry is written as key=value&, Config.API_KEY is appended,
     * and the whole string is hashed. For {uid=5, money=6, channelid=""} the hashed text is
     * money=6&uid=5& followed by the key. Any exception, such as a null key reaching the
     * comparator, yields null.
     */
    public static String getSignToken(Map<String, String> goodsItem) {
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<>(goodsItem.entrySet());
            //排序
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            StringBuilder sb = new StringBuilder();


            // 排序后的字符串
            for (Map.Entry<String, String> item : infoIds) {
                if (item.getKey() != null || item.getKey() != "") {
                    String key = item.getKey();
                    String val = item.getValue();
                    // sign and key are never hashed, so re-signing a map that already carries sign
                    // gives the same token. Null or empty values are also left out, though post
                    // still sends them.
                    if (val != null && !"sign".equals(key) && !"key".equals(key) && !val.equals("")) {
                        sb.append(key + "=" + val + "&");
                    }
                }

            }
            return toMd5(sb.toString() + Config.API_KEY);
        } catch (Exception e) {

            return null;
        }
    }


    /**
     * Each call returns a new instance; the anonymous handler keeps a reference to it and reads
     * its listener field each time a message is dispatched.
     */
    public static HttpClient buid() {
        HttpClient httpClient = new HttpClient();
        httpClient.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                try {
                    // what 1 comes from post. Code 0 means HTTP 200, and data holds the raw body,
                    // parsed into ResponseDataBean for onSuccess. Any other code, 1002 for a
                    // network failure or the HTTP status, goes to onError with msg.
                    if (msg.what == 1) {
                        Map<String, Object> item = (Map<String, Object>) msg.obj;
                        if ((int) item.get("code") == 0) {
                            ResponseDataBean responseDataBean = JsonUtils.GsonToBean((String) item.get("data"), ResponseDataBean.class);
                            if (httpClient.httpResultListener != null) {
                                httpClient.httpResultListener.onSuccess(responseDataBean);
                            }
                        } else {
                            if (httpClient.httpResultListener != null) {
                                httpClient.httpResultListener.onError((int) item.get("code"), (String) item.get("msg"));
                            }
                        }
                    } else if (msg.what == 2) {
                        if (httpClient.httpResultListener != null) {
                            httpClient.httpResultListener.progress((int) msg.obj);
                        }
                    } else if (msg.what == 3) {
                        Map<String, Object> item = (Map<String, Object>) msg.obj;
                        if ((int) item.get("code") == 0) {
                            File file = (File) item.get("data");
                            if (httpClient.httpResultListener != null) {
                                httpClient.httpResultListener.dowSuccess(file);
                            }
                        } else {
                            if (httpClient.httpResultListener != null) {
                                httpClient.httpResultListener.onError((int) item.get("code"), "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (httpClient.httpResultListener != null) {
                        httpClient.httpResultListener.onError(1003, "解析數據失敗");
                    }
                }

            }
        };
        return httpClient;
    }


    /**
     * 提交表單形式
     *
     * @param url
     * @param params
     * @param isSign
     * @param httpResultListener
     */
    public void post(String url, Map<String, String> params, boolean isSign, HttpResultListener httpResultListener) {
        this.httpResultListener = httpResultListener;
        // These defaults describe success with an empty JSON object. The OkHttp callback later
        // overwrites code and msg on failure, or data on success, before posting the map.
        Map<String, Object> result = new HashMap<>();
        result.put("code", 0);
        result.put("data", "{}");
        result.put("msg", "");

        // Signing runs before nulls are replaced, so a null-valued field is excluded from the
        // signature yet sent as an empty string; the caller's map itself gains the sign entry.
        if (isSign) {
            params.put("sign", getSignToken(params));
        }

        FormBody.Builder bodyBuilder = new FormBody.Builder();

        // Writing back an existing key is not a structural change to the HashMap, so the iteration
        // continues normally.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                bodyBuilder.add(entry.getKey(), "");
                params.put(entry.getKey(), "");
            } else {
                bodyBuilder.add(entry.getKey(), entry.getValue());
                params.put(entry.getKey(), entry.getValue());
            }
        }


        // 日志中不输出密码
        Map<String, String> logParams = new HashMap<>(params);
        logParams.remove("u_pass");
        LogUtils.I("log:\n---request-url----:" + url + "\n" + "---params---:" + JsonUtils.BeanToJson(logParams));

//创建OkhttpClient对象

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

//创建post请求对象
        Request request = new Request.Builder()
                .url(url)
                .post(bodyBuilder.build())
                .build();

//放入请求队列
        okHttpClient.newCall(request).enqueue(new Callback() {

            // Runs on an OkHttp thread after the single attempt fails; the client has 5 s connect
            // and 35 s read timeouts with retries off. The failure becomes code 1002, which the
            // handler passes to onError on the main thread.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.E("log:\n---request-url----:" + url + "\n" + "---request-ERR----:" + e.getMessage());

                result.put("code", 1002);
                result.put("msg", "网络链接超时");
                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                handler.sendMessage(msg);
            }

            // Reads the whole body as a string, which consumes it. Only status 200 counts as
            // success, so 201 or 204 also end in onError with that status. With 200 the body
            // replaces data and code stays 0, which leaves any error code inside the JSON to the
            // listener's onSuccess.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    LogUtils.E("log:\n---request-url----:" + url + "\n" + "----response------:" + res);

                    result.put("code", response.code());
                    result.put("msg", "接口请求失败");
                } else {
                    LogUtils.I("----response------:" + res);
                    result.put("data", res);
                }

                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                handler.sendMessage(msg);
            }

        });
    }


    /**
     * Fire-and-forget post with no signature and no listener; callers learn nothing of the result,
     * which is only logged.
     */
    public static void postVoid(String url, Map<String, String> params) {
        Map<String, Object> result = new HashMap<>();
        result.put("code", 0);
        result.put("data", "{}");
        result.put("msg", "");
        FormBody.Builder bodyBuilder = new FormBody.Builder();

        // Null values are sent as empty strings, as in post.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                bodyBuilder.add(entry.getKey(), "");
                params.put(entry.getKey(), "");
            } else {
                bodyBuilder.add(entry.getKey(), entry.getValue());
                params.put(entry.getKey(), entry.getValue());
            }
        }
        LogUtils.I("log:\n---request-url----:" + url + "\n" + "---params---:" + JsonUtils.BeanToJson(params));


//创建OkhttpClient对象

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(35, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

//创建post请求对象
        Request request = new Request.Builder()
                .url(url)
                .post(bodyBuilder.build())
                .build();

//放入请求队列
        okHttpClient.newCall(request).enqueue(new Callback() {

            // Failures are logged and dropped, with no retry.
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.E("log:\n---request-url----:" + url + "\n" + "---request-ERR----:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    LogUtils.E("log:\n---request-url----:" + url + "\n" + "----response------:" + res);
                } else {
                    LogUtils.I("----response------:" + res);
                }
            }

        });
    }


    /**
     * 同步提交表单,可以在主线程调用
     *
     * @param url
     * @param params
     * @return
     */
    public static ResponseDataBean postSync(String url, final Map<String, String> params) {
        final ResponseDataBean[] responseDataBean = {new ResponseDataBean()};
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient httpclient = new OkHttpClient();
                //用于生成并设置FormBody请求体的参数
                FormBody.Builder params_body = new FormBody.Builder();
                params.put("sign", getSignToken(params));
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    params_body.add(entry.getKey(), entry.getValue());
                    params.put(entry.getKey(), entry.getValue());
                }
//请求方式
                Request request = new Request.Builder().url(url).post(params_body.build()).build();
                Call call = httpclient.newCall(request);
                try {
                    // execute() runs synchronously on the worker thread; the caller waits on it
                    // through join.
                    Response response = call.execute();

                    String res = response.body().string();
                    LogUtils.D("log:\n---request-url----:" + url + "\n" + "----response------:" + res);
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        LogUtils.E("log:\n---request-url----:" + url + "\n" + "----response------:" + res);
                        responseDataBean[0].setMsg("初始化接口请求失败");
                    } else {
                        try {
                            // Replaces the default bean only if parsing succeeds; an exception
                            // here leaves the default in place.
                            responseDataBean[0] = JsonUtils.GsonToBean(res, ResponseDataBean.class);
                            if (responseDataBean[0].getCode() == 0) {
                                LogUtils.E("log:\n---request-url----:" + url + "\n" + "----response------:" + res);
                            }
                        } catch (Exception e) {
                            LogUtils.E("log:\n---request-url----:" + url, e);
                        }
                    }
                } catch (IOException e) {
                    LogUtils.E("log:\n---request-url----:" + url, e);
                }
            }
        });
        t.start();
        try {

            //等待线程执行结束
            t.join();

        } catch (InterruptedException e) {
            // If the caller is interrupted, the method returns whatever the holder has at that
            // moment while the worker keeps running.
            e.printStackTrace();
        }
        return responseDataBean[0];
    }

    /**
     * 同步get,可以在主线程调用
     *
     * @return
     */
    public static ResponseDataBean getSync(String url, final Map<String, String> params) {
        final ResponseDataBean[] responseDataBean = {new ResponseDataBean()};
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient httpclient = new OkHttpClient();
//请求方式
                HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                Request request = new Request.Builder().url(urlBuilder.build()).get().build();
                Call call = httpclient.newCall(request);
                try {
                    Response response = call.execute();

                    String res = response.body().string();
                    LogUtils.D("log:\n---request-url----:" + url + "\n" + "----response------:" + res);
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        LogUtils.E("log:\n---request-url----:" + url + "\n" + "----response------:" + res);
                        responseDataBean[0].setMsg("初始化接口请求失败");
                    } else {
                        try {
                            responseDataBean[0] = JsonUtils.GsonToBean(res, ResponseDataBean.class);
                            if (responseDataBean[0].getCode() == 0) {
                                LogUtils.E("log:\n---request-url----:" + url + "\n" + "----response------:" + res);
                            }
                        } catch (Exception e) {
                            LogUtils.E("log:\n---request-url----:" + url, e);
                        }
                    }
                } catch (IOException e) {
                    LogUtils.E("log:\n---request-url----:" + url, e);
                }
            }
        });
        t.start();
        try {

            //等待线程执行结束
            t.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return responseDataBean[0];
    }

    /**
     * Downloads httpUrl to pathname/update/updata.apk on a new thread, replacing any earlier file.
     * Progress goes out as what 2 after each 256-byte read and the outcome as what 3; the buid()
     * handler receives both on the main thread.
     */
    public void upDownLoad(String httpUrl, String pathname, HttpResultListener httpResultListener) {
        this.httpResultListener = httpResultListener;
        Map<String, Object> result = new HashMap<>();
        result.put("code", 0);
        result.put("msg", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(pathname + "/update");
                // mkdir creates only the last directory, so pathname itself must already exist.
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(pathname + "/update/updata.apk");
                if (apkFile.exists()) {
                    apkFile.delete();
                }

                try {
                    apkFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    URL url = new URL(httpUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                    conn.connect();
                    // 获取文件大小
                    InputStream is = conn.getInputStream();
                    // This is -1 when the server sends no length, which makes every progress
                    // report 0.
                    int length = conn.getContentLength();
                    // 创建文件
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int len = 0;
                    // 缓冲数组
                    byte[] buf = new byte[256];

                    //获取返回码
                    int responseCode = conn.getResponseCode();
                    // On 301 or 302 the method restarts itself on the Location URL with a new
                    // thread and returns, so only the last hop reports completion.
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        //Location获取重定向后的地址
                        String location = conn.getHeaderField("Location");
                        upDownLoad(location, pathname, httpResultListener);
                        return;
                    } else if (conn.getResponseCode() >= 400) {
                        result.put("code", 1002);
                        result.put("msg", "code is not 200");
                        return;
                    } else if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        // Reads until read returns -1 at end of stream; each chunk written posts a
                        // progress message.
                        while ((is != null)) {
                            len = is.read(buf);
                            if (len <= 0)
                                break;
                            fos.write(buf, 0, len);
                            Message msg = new Message();
                            msg.what = 2;
                            // Percentage of bytes on disk, computed in long before the cast: 250
                            // of 1000 bytes gives 25, and an unknown length gives 0.
                            msg.obj = length > 0 ? (int) (apkFile.length() * 100 / length) : 0;
                            handler.sendMessage(msg);
                        }
                    }

                    conn.disconnect();
                    fos.close();
                    is.close();
                    // data is set only after a completed read; on an IOException code becomes 1003
                    // with the exception text, and no file is attached.
                    result.put("data", apkFile);

                } catch (IOException e) {
                    e.printStackTrace();
                    result.put("code", 1003);
                    result.put("msg", e.getMessage());
                }
                // Reached after a normal read or an IOException; the two early returns above skip
                // it.
                Message msg = new Message();
                msg.obj = result;
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }).start();
    }

}
