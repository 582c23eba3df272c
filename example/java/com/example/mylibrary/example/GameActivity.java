/*
 * Starts the SDK from a game screen. onCreate hands initCenter this activity, a GameListener and
 * true. The listener prints each callback, and IniSuccess also calls SdkMethod.login, so the login
 * flow opens only after initialisation has succeeded.
 */
package com.example.mylibrary.example;

import android.app.Activity;
import android.os.Bundle;

import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.center.listener.GameListener;

/**
 * The host's part: a game screen that starts the SDK and opens the login dialog once it is ready.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The final true is the debug flag that LogUtils reads through SdkConfig.Debug, so SDK
        // logging is on for this screen.
        SdkMethod.initCenter(this, new GameListener() {
            @Override
            public void IniSuccess() {
                System.out.println("GameListener.IniSuccess");
                SdkMethod.login();
            }

            @Override
            public void LoginSuccess() {
                System.out.println("GameListener.LoginSuccess");
            }

            @Override
            public void LoginOut() {
                System.out.println("GameListener.LoginOut");
            }

            @Override
            public void PaySuccess(String orderId) {
                System.out.println("GameListener.PaySuccess " + orderId);
            }
        }, true);
    }
}
