/*
 * Toast that shows an error message in a custom layout centred on screen. The constructor loads
 * the animations and builds the view, and showToast fills in the text and plays the entry
 * animation on the root view before showing.
 */
package com.example.mylibrary.toast;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mylibrary.R;

public class TPromptError extends Toast {
    private RelativeLayout rl_root;
    private TextView chapterNameTV;
    private Handler handler = new Handler();
    private Context mContext;

    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    public TPromptError(Context context) {
        super(context);
        mContext = context;
        // The casts require both animation resources to have a set as their root; otherwise the
        // constructor throws ClassCastException.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(mContext, R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(mContext, R.anim.modal_out);
        initView();
    }

    protected void initView() {
        LayoutInflater inflate = LayoutInflater.from(mContext);
        //加载布局
        View view = inflate.inflate(R.layout.book_reading_toast_error, null);
        rl_root = view.findViewById(R.id.rl_root);
        chapterNameTV = view.findViewById(R.id.chapterName);
        // Centred with zero x and y offsets.
        setGravity(Gravity.CENTER, 0, 0);
        setView(view);
    }

    public void showToast(String mess) {
        // Nothing is shown if the layout lacks a chapterName view.
        if (chapterNameTV != null) {
            chapterNameTV.setText(mess);
            rl_root.setVisibility(View.VISIBLE);
            // The entry animation starts on the root view just before the toast itself is shown.
            rl_root.startAnimation(mModalInAnim);
            show();
        }

    }
}
