/*
 * The same toast as TPrompt, built from the success layout, which must also hold rl_root and
 * chapterName.
 */
package com.example.mylibrary.toast;

import android.content.Context;

import com.example.mylibrary.R;

public class TPromptSuccess extends TPrompt {
    public TPromptSuccess(Context context) {
        super(context, R.layout.book_reading_toast_success);
    }
}
