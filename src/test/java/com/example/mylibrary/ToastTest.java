/*
 * Checks that each of the four animated-toast entry points, three on T and one on MyToastUtils,
 * puts its message in the custom view that animToastText reads. It also checks that the four calls
 * show exactly four toasts.
 */
package com.example.mylibrary;

import android.app.Activity;

import com.example.mylibrary.toast.T;
import com.example.mylibrary.utils.MyToastUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToastTest {

    @Test
    public void animatedToastsShowTheirMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        T.getInstance().showAnimToast(activity, "提示");
        assertEquals("提示", SdkTestBase.animToastText());
        T.getInstance().showAnimSuccessToast(activity, "成功");
        assertEquals("成功", SdkTestBase.animToastText());
        T.showAnimErrorToast(activity, "失敗");
        assertEquals("失敗", SdkTestBase.animToastText());
        MyToastUtils.showAnimErrorToast(activity, "再次失敗");
        assertEquals("再次失敗", SdkTestBase.animToastText());
        // One toast per call: none is dropped or doubled.
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
