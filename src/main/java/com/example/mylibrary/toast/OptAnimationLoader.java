/*
 * Passes straight through to AnimationUtils.loadAnimation, so a missing or bad animation resource
 * fails just as it would there.
 */
package com.example.mylibrary.toast;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class OptAnimationLoader {
    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
