/*
 * A Toast whose view is inflated from a layout resource and centred on screen. Each showToast sets
 * the message and then plays the modal_in animation on the layout's root. The layout must hold
 * both rl_root and chapterName; TPromptSuccess passes another layout that needs the same two ids.
 */
package com.example.mylibrary.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mylibrary.R;

public class TPrompt extends Toast {
    private RelativeLayout rl_root;
    private TextView chapterNameTV;
    private AnimationSet mModalInAnim;

    public TPrompt(Context context) {
        this(context, R.layout.book_reading_toast);
    }

    protected TPrompt(Context context, int layout) {
        super(context);
        // The cast needs modal_in to have a set as its root element; a single animation there
        // would throw ClassCastException when the toast is built.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.modal_in);
        //加载布局
        View view = LayoutInflater.from(context).inflate(layout, null);
        rl_root = view.findViewById(R.id.rl_root);
        chapterNameTV = view.findViewById(R.id.chapterName);
        setGravity(Gravity.CENTER, 0, 0);
        setView(view);
    }

    public void showToast(String mess) {
        chapterNameTV.setText(mess);
        rl_root.setVisibility(View.VISIBLE);
        rl_root.startAnimation(mModalInAnim);
        show();
    }
}
