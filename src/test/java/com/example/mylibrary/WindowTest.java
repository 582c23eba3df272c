/*
 * Exercises the floating icon, the announcement and the update dialog on a plain Activity after
 * init. Synthetic touches move the icon, and its WindowManager.LayoutParams and the position saved
 * in SPModel are checked. Turntable, download and installer launches are checked as recorded
 * intents. The update tests change server fields so that init reports a newer version, then carry
 * on through the update dialog SdkCenter holds.
 */
package com.example.mylibrary;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylibrary.activity.FloatIconView;
import com.example.mylibrary.api.Config;
import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.model.SPModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WindowTest extends SdkTestBase {

    @Test
    public void theFloatIconShowsTheTurntableImageAndATapOpensTheTurntable() {
        initSdk();
        SdkMethod.createFloat(activity);
        idle();
        FloatIconView icon = SdkMethod.floatIconView;
        assertTrue(icon.isAttachedToWindow());
        assertEquals(View.INVISIBLE, icon.findViewById(R.id.close_button).getVisibility());
        ImageView image = icon.findViewById(R.id.floaticon_btn);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Waits for the loaded image, then checks one pixel against the colour of the image the
        // server serves.
        assertEquals(0xFF33B5E5, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(8, 8));

        // A move below a third of the dpi size (48px at mdpi) is still a tap.
        touch(icon, MotionEvent.ACTION_DOWN, 20, 20);
        // From 20,20 to 35,35 is 15 px each way.
        touch(icon, MotionEvent.ACTION_MOVE, 35, 35);
        touch(icon, MotionEvent.ACTION_UP, 35, 35);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With no user logged in, the turntable URL carries id 0 and name 0.
        assertEquals(server.url() + "/turntable?id=0&name=0", intent.getDataString());
    }

    @Test
    public void aDragMovesTheIconSavesItAndSnapsToTheNearerSide() {
        initSdk();
        SdkMethod.createFloat(activity);
        FloatIconView icon = SdkMethod.floatIconView;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The y position is checked against an offset of one twenty-fifth of the screen height.
        int lift = activity.getResources().getDisplayMetrics().heightPixels / 25;

        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 60, 210);
        // x follows the finger from 10 to 60, so 50.
        assertEquals(50, params(icon).x);
        touch(icon, MotionEvent.ACTION_MOVE, 62, 211); // once dragging, small moves follow too
        // 62 − 10 = 52 for x, and 211 − 10 = 201 minus the lift for y.
        assertEquals(Arrays.asList(52, 201 - lift), Arrays.asList(params(icon).x, params(icon).y));
        // Each drag move is saved to SPModel.
        assertEquals(Arrays.asList(52, 201 - lift), Arrays.asList(SPModel.getFloatX(activity), SPModel.getFloatY(activity)));
        touch(icon, MotionEvent.ACTION_UP, 62, 211);
        // Released on the left half, the icon snaps to x 0. A drag is not a tap, so no page opens.
        assertEquals(0, params(icon).x);
        assertNull(shadowOf(activity).getNextStartedActivity());

        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, width - 30, 210);
        touch(icon, MotionEvent.ACTION_UP, width - 30, 210);
        // Released near the right edge, it snaps to width − 48, the icon's width at mdpi.
        assertEquals(width - 48, params(icon).x);
    }

    @Test
    public void theCloseButtonShowsOnlyWhenTheServerAllowsAndRemovesTheIcon() {
        // A server value of 1 lets the close button show.
        server.turntableClose = 1;
        try {
            initSdk();
            SdkMethod.createFloat(activity);
            FloatIconView icon = SdkMethod.floatIconView;
            touch(icon, MotionEvent.ACTION_DOWN, 10, 10); // a drag saves a position first
            touch(icon, MotionEvent.ACTION_MOVE, 60, 210);
            touch(icon, MotionEvent.ACTION_UP, 60, 210);
            View close = icon.findViewById(R.id.close_button);
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            idle();
            assertFalse(icon.isAttachedToWindow());
            // Closing also clears the saved position to -1.
            assertEquals(-1, SPModel.getFloatX(activity));
            assertEquals(-1, SPModel.getFloatY(activity));
        } finally {
            server.turntableClose = 0;
        }
    }

    @Test
    public void closeFloatRemovesTheIconAndALaterCreateFloatShowsOneAgain() {
        initSdk();
        SdkMethod.createFloat(activity);
        FloatIconView first = SdkMethod.floatIconView;
        SdkMethod.createFloat(activity);
        // A second createFloat keeps the existing icon.
        assertSame(first, SdkMethod.floatIconView);
        idle();
        SdkMethod.closeFloat(activity);
        idle();
        assertFalse(first.isAttachedToWindow());
        // closeFloat also clears the static field, so the next createFloat builds a new icon.
        assertNull(SdkMethod.floatIconView);
        SdkMethod.closeFloat(activity); // a second call does nothing
        SdkMethod.createFloat(activity);
        idle();
        assertTrue(SdkMethod.floatIconView.isAttachedToWindow());
    }

    @Test
    public void gotoZhuanpanOpensTheTurntableForTheLoggedInUser() {
        // Before init nothing opens.
        SdkMethod.gotoZhuanpan();
        assertNull(shadowOf(activity).getNextStartedActivity());
        initSdk();
        int uid = login("wheel01", "secret1");
        SdkMethod.gotoZhuanpan();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Once logged in, the URL carries the user's id and account name.
        assertEquals(server.url() + "/turntable?id=" + uid + "&name=wheel01", intent.getDataString());
    }

    @Test
    public void theAnnouncementShowsTheNoticeAndItsButtonClosesIt() {
        initSdk();
        SdkMethod.createDialog(activity);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The text comes from the server's notice.
        assertEquals(server.noticeContent, ((TextView) notice.findViewById(R.id.tv_message)).getText().toString());
        notice.findViewById(R.id.btn_dismiss).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void theUpdateDownloadsWithProgressAndHandsTheApkToTheInstaller() {
        startUpdate();
        // peek leaves the Intent queued for getNextStartedActivity below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("100%", text("updata_progress_number").getText().toString());
        // At 100% the filled bar is as wide as the track.
        assertEquals(find("updata_progress").getLayoutParams().width, find("updata_progress_article").getLayoutParams().width);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        // The APK is shared as a content URI through the app's FileProvider, with read permission
        // granted.
        assertEquals(activity.getPackageName() + ".fileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/update/updata.apk"));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file has the full 20000 bytes the server sends.
        assertEquals(20000, new File(intent.getData().getPath()).length());
        assertNull("the installer opens once", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadTurnsTheBarRedAndRetryOpensTheDownloadPage() {
        server.downloadFails = true;
        try {
            startUpdate();
            waitFor(() -> find("updata_restart").getVisibility() == View.VISIBLE);
            // A failed download turns the bar red, and no installer starts.
            assertEquals(0xFFFF0000, ((ColorDrawable) find("updata_progress_article").getBackground()).getColor());
            assertNull(shadowOf(activity).getNextStartedActivity());
            click("updata_restart");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Retry opens the server's download page instead.
            assertEquals(server.url() + "/download/update.apk", intent.getDataString());
        } finally {
            server.downloadFails = false;
        }
    }

    /** Init finds a newer version, then the user taps the update button. */
    private void startUpdate() {
        // These values are restored right after init, because the update dialog is already up and
        // later tests must not see an update.
        server.version = "9.9.9";
        server.update = true;
        try {
            initSdk();
        } finally {
            server.version = Config.Version;
            server.update = false;
        }
        click("updata_start");
    }

    private static WindowManager.LayoutParams params(View icon) {
        return (WindowManager.LayoutParams) icon.getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs what the touch posted before the next event.
        idle();
    }
}
