package com.example.mylibrary.example;

import android.os.Looper;

import com.example.mylibrary.api.Config;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the platform-server stand-in and prints what
 * the game was told and which SDK dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        Config.API_URL = server.url();
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Dialog showing: " + SdkCenter.getInstance().getDialoging().getClass().getSimpleName());
        server.stop();
    }
}
