/*
 * Gives each test new SDK state and helpers that drive the UI on Robolectric's paused main looper.
 * setUpSdk resets the SdkCenter singleton and the float icon, then builds a new game Activity.
 * initSdk and login bring the SDK to a logged-in state. waitFor, dialog, find and click let tests
 * wait for server replies and work with whichever dialog SdkCenter currently holds.
 */
package com.example.mylibrary;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mylibrary.api.Config;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.center.listener.GameListener;
import com.example.mylibrary.dialog.LoadingDialog;
import com.example.mylibrary.stub.PlatformServer;
import com.example.mylibrary.utils.ResourceUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: one platform-server stand-in per JVM (HttpConstants reads Config.API_URL
 * once), a fresh game Activity and a fresh SdkCenter for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Static, so it outlives test instances. The first setUpSdk starts it.
     */
    protected static PlatformServer server;
    protected Activity activity;
    /**
     * Listener callbacks in call order. The copy-on-write list lets callbacks add entries from any
     * thread while tests read it.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    protected final GameListener listener = new GameListener() {
        public void IniSuccess() { calls.add("IniSuccess"); }
        public void LoginSuccess() { calls.add("LoginSuccess"); }
        public void LoginOut() { calls.add("LoginOut"); }
        public void PaySuccess(String orderId) { calls.add("PaySuccess " + orderId); }
    };

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = PlatformServer.start();
            Config.API_URL = server.url();
        }
        SdkCenter center = SdkCenter.getInstance();
        // Cancels the previous test's heartbeat timer before its field is cleared, so it cannot
        // keep firing at the shared server.
        if (center.OnlineTimer != null) center.OnlineTimer.cancel();
        // These fields are set through reflection, and clearing them lets initCenter start from
        // scratch.
        for (String name : new String[]{"mContext", "sdkConfig", "systemBean", "dialoging", "OnlineTimer"}) {
            set(center, name, null);
        }
        set(center, "UpdataIng", false);
        center.SysInit = false;
        center.LoginStatus = false;
        center.mTimers = 0;
        SdkMethod.floatIconView = null;
        // Closes any loading dialog that the singleton kept from an earlier test.
        LoadingDialog.getInstance().stopDialog();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected void initSdk() {
        SdkMethod.initCenter(activity, listener, true);
        // Runs the work that init posts to the main looper.
        idle();
    }

    /** Registers at the stand-in and logs in through the login dialog. */
    protected int login(String name, String pass) {
        int uid = server.register(name, pass);
        SdkMethod.login();
        idle();
        text("et_account").setText(name);
        text("et_password").setText(pass);
        click("btn_login");
        // Login completes asynchronously, so this waits for the status flag.
        waitFor(() -> SdkCenter.getInstance().getLoginStatus());
        return uid;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, at most five seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is in wall-clock time. The 10 ms sleep gives work outside the main looper
        // time to finish between idles.
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                assertTrue("condition not met in time", System.currentTimeMillis() < end);
                idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition are wrapped. The timeout's AssertionError is an
            // Error, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    protected static DialogFragment dialog() {
        // Null when SdkCenter holds no dialog. find then fails with a NullPointerException.
        return SdkCenter.getInstance().getDialoging();
    }

    /** A view of the dialog that shows now. */
    protected <T extends View> T find(String id) {
        // The id is resolved from its resource name at runtime.
        return dialog().getView().findViewById(ResourceUtils.getIdById(activity, id));
    }

    protected TextView text(String id) {
        return find(id);
    }

    protected void click(String id) {
        find(id).performClick();
        idle();
    }

    protected static String toastText() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest animated toast of toast.T. */
    protected static String animToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the message from the chapterName view inside the toast's custom view.
        return ((TextView) toast.getView().findViewById(R.id.chapterName)).getText().toString();
    }
}
