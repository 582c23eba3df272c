/*
 * Toast built from the loading_dialog layout and centred on screen. The constructor only loads an
 * entry animation and sets the view, so the caller must show and cancel the toast itself.
 */
package com.example.mylibrary.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Toast;

import com.example.mylibrary.R;

public class TPromptLoading extends Toast {
    private Context mContext;
    private AnimationSet mModalInAnim;

    public TPromptLoading(Context context) {
        super(context);
        mContext = context;
        // The cast requires the modal_in resource to have a set as its root, or the constructor
        // throws.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(mContext, R.anim.modal_in);
        initView();
    }

    protected void initView() {
        LayoutInflater inflate = LayoutInflater.from(mContext);
        //加载布局
        View view = inflate.inflate(R.layout.loading_dialog, null);
        setGravity(Gravity.CENTER, 0, 0);
        setView(view);
    }


}
