/*
 * Callbacks for HttpClient results on the main thread; onSuccess and onError must be implemented,
 * while progress and dowSuccess default to doing nothing.
 */
package com.example.mylibrary.api;

import com.example.mylibrary.bean.ResponseDataBean;

import java.io.File;

public abstract class HttpResultListener<T>  {

    public void progress(int o) {
    }

    public void dowSuccess(File file) {
    }

    public abstract void onSuccess(ResponseDataBean responseData);

    public abstract void onError(int code, String msg);

}
