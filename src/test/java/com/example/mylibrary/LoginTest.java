/*
 * Exercises the login dialog. A good login fires LoginSuccess, closes the dialog, fills the user
 * getters from the server and saves the account. A wrong password shows the server's message and
 * leaves the dialog open, and a too-short account is rejected before any request is sent. The
 * remember-password and show-password toggles change the stored flag, the icon and the field's
 * input type.
 */
package com.example.mylibrary;

import android.text.InputType;
import android.widget.ImageView;

import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.dialog.LoginDialog;
import com.example.mylibrary.model.SPModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends SdkTestBase {

    @Test
    public void loginGivesTheUserAndItsFirstSubAccount() {
        initSdk();
        int uid = login("player01", "secret1");
        assertTrue(calls.contains("LoginSuccess"));
        assertNull(dialog());
        assertEquals(uid, SdkMethod.getUserId());
        assertEquals("player01", SdkMethod.getUsername());
        // The user code is the first sub-account's id, not the user id.
        assertEquals(String.valueOf(server.xiaohao(uid).get(0).get("id")), SdkMethod.getUserCode());
        assertEquals("player01", SPModel.getLoginUserList(activity).get(0).getUName());
        // The lg tracking event is posted asynchronously after login, so it is polled for.
        waitFor(() -> server.events().stream().anyMatch(e -> "lg".equals(e.get("path")) && "player01".equals(e.get("onlyId"))));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        initSdk();
        server.register("player02", "secret2");
        SdkMethod.login();
        idle();
        text("et_account").setText("player02");
        text("et_password").setText("wrong12");
        click("btn_login");
        // The error toast appears only once the server has answered, so it is waited for rather
        // than read at once.
        waitFor(() -> toastText() != null);
        assertEquals("账号或密码错误", toastText());
        assertFalse(calls.contains("LoginSuccess"));
        assertTrue(dialog() instanceof LoginDialog);
    }

    @Test
    public void aShortAccountSendsNothing() {
        initSdk();
        SdkMethod.login();
        idle();
        // The request count is read before the click, so an unchanged count afterwards shows that
        // no login request went out.
        int sent = server.requests("/api/user/accountPasswordLogin");
        text("et_account").setText("abcde");
        text("et_password").setText("secret1");
        click("btn_login");
        // Checked without waiting, because the length rule is applied before anything is sent.
        assertEquals("登錄帳號 必須是6-12位的數字或字母組合", toastText());
        assertEquals(sent, server.requests("/api/user/accountPasswordLogin"));
    }

    @Test
    public void passwordOptionsFlipTheFlagAndTheField() {
        initSdk();
        SdkMethod.login();
        idle();
        ImageView remember = find("remember_the_password");
        // The remember-password flag reads true before either toggle is touched.
        assertTrue(SPModel.getRememberPassword(activity));
        remember.performClick();
        assertFalse(SPModel.getRememberPassword(activity));
        // getCreatedFromResId shows which drawable the icon was last set from, so this checks that
        // the icon follows the flag.
        assertEquals(R.drawable.ic_uncheck, shadowOf(remember.getDrawable()).getCreatedFromResId());
        remember.performClick();
        assertTrue(SPModel.getRememberPassword(activity));
        assertEquals(R.drawable.ic_check, shadowOf(remember.getDrawable()).getCreatedFromResId());

        // Hidden means a text field with the password variation; the eye icon swaps only the
        // variation, to visible password and back.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, text("et_password").getInputType());
        click("iv_show_password");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, text("et_password").getInputType());
        click("iv_show_password");
        assertEquals(hidden, text("et_password").getInputType());

        // With remember-password off, a login keeps the password nowhere.
        remember.performClick();
        login("player03", "secret3");
        assertNull(SPModel.getLoginUserList(activity).get(0).getUPass());
        assertNull(SPModel.getLoginNewUser(activity).getUPass());
    }
}
