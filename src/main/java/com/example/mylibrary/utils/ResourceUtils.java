/*
 * Looks up resource ids by type and name in the context's own package at runtime, so library code
 * can reach resources that are merged into the host app. getIdentifier returns 0 when nothing
 * matches, and that 0 reaches callers unchanged.
 */
package com.example.mylibrary.utils;

import android.content.Context;

public class ResourceUtils {
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }

    public static int getIdByLayout(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getIdById(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getIdByDrawable(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getIdByStyle(Context context, String name) {
        return getIdByName(context, "style", name);
    }
}
