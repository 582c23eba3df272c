/*
 * Builds a WebView in code as the whole content view and turns JavaScript on. On creation it loads
 * the kfurl held by SdkCenter's system bean, so that value must be set before this screen opens.
 */
package com.example.mylibrary.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.mylibrary.center.SdkCenter;

/**
 * 在线客服: loads the system's kfurl and keeps its links inside this screen.
 */
public class WebViewKefuActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(SdkCenter.getInstance().getSystemBean().getKfurl());
    }
}
