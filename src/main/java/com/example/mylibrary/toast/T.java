/*
 * Shows animated toasts of three kinds. Each kind keeps its last toast in a static field and
 * cancels it before creating and showing a new one, so these methods leave at most one toast of
 * each kind pending.
 */
package com.example.mylibrary.toast;

import android.content.Context;

public class T {
    public static TPrompt tPrompt;
    public static TPromptSuccess tPromptSuccess;
    public static TPromptError tPromptError;


    public static T getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class creates the instance only on the first getInstance call, and the JVM's
     * class initialisation makes that creation thread-safe.
     */
    private static final class SingletonHolder {
        private static final T INSTANCE = new T();
    }

    public void showAnimToast(Context mContext, String mess) {//动画Toast
        if (tPrompt != null) {
            tPrompt.cancel();
        }
        tPrompt = new TPrompt(mContext);
        tPrompt.showToast(mess);
    }

    public void showAnimSuccessToast(Context mContext, String mess) {
        if (tPromptSuccess != null) {
            tPromptSuccess.cancel();
        }
        tPromptSuccess = new TPromptSuccess(mContext);
        tPromptSuccess.showToast(mess);
    }

    /**
     * Static, unlike the other two methods, so it can be called without getInstance.
     */
    public static void showAnimErrorToast(Context mContext, String mess) {
        if (tPromptError != null) {
            tPromptError.cancel();
        }
        tPromptError = new TPromptError(mContext);
        tPromptError.showToast(mess);
    }

    public static int count;
}
