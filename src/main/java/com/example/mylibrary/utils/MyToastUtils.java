/*
 * Two toast shortcuts: one shows a plain short system Toast, and the other forwards to
 * T.showAnimErrorToast unchanged.
 */
package com.example.mylibrary.utils;

import android.content.Context;
import android.widget.Toast;

import com.example.mylibrary.toast.T;

public class MyToastUtils {
    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showAnimErrorToast(Context context, String msg) {
        T.showAnimErrorToast(context, msg);
    }
}
