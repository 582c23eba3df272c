/*
 * Covers account flows against the shared server through the login dialogs: the saved-account
 * dropdown, normal and quick registration and how each hands credentials back to LoginDialog,
 * logout and re-login restarting the heartbeat timer, the one-time regvalid event, and role
 * reporting. Every step works through the dialog SdkCenter currently holds, finding views by
 * resource name.
 */
package com.example.mylibrary.center;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mylibrary.SdkTestBase;
import com.example.mylibrary.dialog.LoginDialog;
import com.example.mylibrary.dialog.OneRegisterDialog;
import com.example.mylibrary.dialog.RegisterDialog;
import com.example.mylibrary.model.SPModel;
import com.example.mylibrary.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends SdkTestBase {

    @Test
    public void savedAccountsFillInDeleteAndReopen() {
        initSdk();
        login("saved001", "pass001");
        SdkMethod.outLogin();
        login("saved002", "pass002");
        SdkMethod.outLogin();
        SdkMethod.login();
        idle();
        // Two logins saved two accounts, which the dropdown lists.
        click("iv_account_list");
        ListView list = find("lv_account_list");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        // Row order is not fixed, so the test looks up which row holds saved001.
        int saved001 = "saved001".equals(row(list, 0).getText().toString()) ? 0 : 1;
        // getView builds a new row with its delete handler. Deleting removes the account from
        // SPModel and collapses the list.
        list.getAdapter().getView(saved001, null, list).findViewById(ResourceUtils.getIdById(activity, "iv_delete")).performClick();
        assertEquals(1, SPModel.getLoginUserList(activity).size());
        assertEquals(View.GONE, list.getVisibility());
        click("iv_account_list");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("saved002", row(list, 0).getText().toString());

        // Choosing a row fills in its saved name and password, and the login that follows sets the
        // status flag.
        list.performItemClick(null, 0, 0);
        assertEquals("saved002", text("et_account").getText().toString());
        assertEquals("pass002", text("et_password").getText().toString());
        waitFor(() -> SdkCenter.getInstance().getLoginStatus());
    }

    private TextView row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(ResourceUtils.getIdById(activity, "tv_account"));
    }

    @Test
    public void registerChecksInputThenFillsTheLoginDialog() {
        initSdk();
        SdkMethod.login();
        idle();
        click("tv_register_now");
        assertTrue(dialog() instanceof RegisterDialog);
        // Request count before the attempts. Both rejected attempts must leave it unchanged.
        int sent = server.requests("/api/user/accountPasswordReg");
        // Three characters fail the 6-12 rule, and the field turns red.
        text("et_account").setText("abc");
        click("btn_enter_game");
        assertEquals("登錄帳號 必須是6-12位的數字或字母組合", toastText());
        assertEquals(Color.parseColor("#EA5D5C"), text("et_account").getCurrentTextColor());
        text("et_account").setText("newuser1");
        text("et_password").setText("secret1");
        text("et_repeat_password").setText("secret2");
        click("btn_enter_game");
        assertEquals("兩次密碼不一致", toastText());
        assertEquals(Color.parseColor("#EA5D5C"), text("et_repeat_password").getCurrentTextColor());
        assertEquals(sent, server.requests("/api/user/accountPasswordReg"));

        text("et_repeat_password").setText("secret1");
        click("btn_enter_game");
        // A successful registration returns to LoginDialog with the new credentials filled in.
        waitFor(() -> dialog() instanceof LoginDialog);
        assertEquals("newuser1", text("et_account").getText().toString());
        assertEquals("secret1", text("et_password").getText().toString());

        click("tv_register_now");
        text("et_account").setText("newuser1");
        text("et_password").setText("secret1");
        text("et_repeat_password").setText("secret1");
        click("btn_enter_game");
        // Registering the same name again is refused with the server's message.
        waitFor(() -> "账号已存在".equals(toastText()));
        // Back returns to LoginDialog, while dismiss closes everything and leaves no dialog.
        click("iv_back");
        assertTrue(dialog() instanceof LoginDialog);
        click("tv_register_now");
        click("iv_dismiss");
        assertNull(dialog());
    }

    @Test
    public void quickRegisterShowsTheServersAccount() {
        initSdk();
        SdkMethod.login();
        idle();
        click("ll_tourist_login");
        assertTrue(dialog() instanceof OneRegisterDialog);
        // Moves the paused looper's clock 500 ms on before waiting for the account name the server
        // generates.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(() -> text("et_user_name").length() > 0);
        String name = text("et_user_name").getText().toString();
        String pass = text("et_password").getText().toString();
        click("btn_register");
        waitFor(() -> dialog() instanceof LoginDialog);
        assertEquals(name, text("et_account").getText().toString());
        assertEquals(pass, text("et_password").getText().toString());

        // When the server cannot supply an account, the flow falls back to LoginDialog.
        server.randomUserFails = true;
        try {
            click("ll_tourist_login");
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            waitFor(() -> dialog() instanceof LoginDialog);
        } finally {
            server.randomUserFails = false;
        }
    }

    @Test
    public void logoutClearsTheUserAndALaterLoginBeatsAgain() {
        initSdk();
        login("logout01", "secret1");
        // Login creates the heartbeat timer.
        Timer first = SdkCenter.getInstance().OnlineTimer;
        assertNotNull(first);
        SdkMethod.outLogin();
        assertTrue(calls.contains("LoginOut"));
        // Logout clears the stored user id, the account id and the user code.
        assertEquals(0, SPModel.getUser(activity).getId());
        assertEquals("", SPModel.getAccountId(activity));
        assertEquals("", SdkMethod.getUserCode());

        int beats = server.requests("/api/user/online");
        SdkMethod.login();
        idle();
        // Login succeeds without typing, so the fields come prefilled with the last account.
        click("btn_login");
        waitFor(() -> SdkCenter.getInstance().getLoginStatus());
        // Re-login creates a new timer, and heartbeats resume.
        assertNotSame(first, SdkCenter.getInstance().OnlineTimer);
        waitFor(() -> server.requests("/api/user/online") > beats);
    }

    @Test
    public void heartbeatReportsRegvalidOnceAfterTheSeventhBeat() {
        initSdk();
        int beats = server.requests("/api/user/online");
        login("beat0001", "secret1");
        // Login sends one beat.
        waitFor(() -> server.requests("/api/user/online") == beats + 1);
        // Stops the timer so that only the manual runs below send beats.
        SdkCenter.getInstance().OnlineTimer.cancel();
        for (int i = 0; i < 6; i++) {
            // Each run of the inner RemindTask sends one beat: 1 + 6 = 7 in all.
            SdkCenter.getInstance().new RemindTask().run();
        }
        waitFor(() -> server.requests("/api/user/online") == beats + 7);
        // Seven beats have not yet produced a regvalid event.
        assertEquals(0, regvalid());
        for (int i = 0; i < 3; i++) {
            SdkCenter.getInstance().new RemindTask().run();
        }
        // By the tenth beat exactly one regvalid event exists.
        waitFor(() -> server.requests("/api/user/online") == beats + 10 && regvalid() == 1);
    }

    private static long regvalid() {
        // Counts regvalid events for this test's account name only, since the server keeps events
        // from every test.
        return server.events().stream().filter(e -> "regvalid".equals(e.get("path")) && "beat0001".equals(e.get("onlyId"))).count();
    }

    @Test
    public void roleIsStoredUnderItsFields() {
        initSdk();
        int uid = login("role0001", "secret1");
        SdkMethod.setRole("game01", "server01", "勇者", "10", "3", "500");
        // The role is matched by the logged-in uid. xiao_id must equal the SDK's user code.
        waitFor(() -> server.roles().stream().anyMatch(r -> String.valueOf(uid).equals(r.get("uid"))));
        Map<String, String> role = server.roles().get(server.roles().size() - 1);
        assertEquals("game01", role.get("role_code"));
        assertEquals("server01", role.get("server_code"));
        assertEquals("勇者", role.get("name"));
        assertEquals(SdkMethod.getUserCode(), role.get("xiao_id"));
    }
}
