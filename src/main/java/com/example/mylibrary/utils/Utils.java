/*
 * Fetches an image over the network on a new raw thread for each call and decodes it there. The
 * bitmap is then posted to the main looper, because views may only be changed on that thread.
 */
package com.example.mylibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class Utils {
    /**
     * Loads the image off the main thread and sets it on the main thread.
     */
    public static void setNetworkBitmap(final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream even when decoding fails. Any error,
                // including a malformed URL, is only logged, and the view keeps its old image.
                try (InputStream inputStream = new URL(url).openStream()) {
                    // decodeStream returns null for data it cannot decode, and that null is then
                    // set on the view, which clears it.
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.E("log:\n---image-url----:" + url, e);
                }
            }
        }).start();
    }
}
