/*
 * Shows one modal loading spinner at a time, shared through a lazily created singleton. The dialog
 * and its activity live in static fields, so every caller sees the same state. startDialog always
 * tears down any existing spinner before building a new one, and stopDialog resets both fields to
 * null.
 */
package com.example.mylibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mylibrary.utils.ResourceUtils;

/**
 * 加载弹窗
 */
public class LoadingDialog {
    private static Dialog mDialog;
    private static Activity mActivity;

    public static LoadingDialog getInstance() {
        // The holder class is loaded on first use, which gives a lazy, thread-safe single
        // instance.
        return LoadingDialog.SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final LoadingDialog INSTANCE = new LoadingDialog();
    }


    /**
     * True while a spinner dialog exists, meaning from startDialog until stopDialog.
     */
    public boolean ing() {
        if (mDialog != null) {
            return true;
        }
        return false;
    }


    /**
     * 启动Loading
     *
     * @param activity
     */
    public void startDialog(final Activity activity) {
        // Closing any earlier spinner first keeps at most one on screen.
        stopDialog();
        mActivity = activity;
        initDialog();
        mDialog.show();
    }

    /**
     * 停止Loading
     */
    public void stopDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Both fields are cleared even when no dialog existed, so repeated calls are harmless.
        mDialog = null;
        mActivity = null;
    }

    private void initDialog() {
        // mActivity must already be set, because every resource lookup here depends on it.
        mDialog = new Dialog(mActivity, ResourceUtils.getIdByStyle(mActivity, "dialog_loading_style"));
        //引入布局
        View view = View.inflate(mActivity, ResourceUtils.getIdByLayout(mActivity, "loading_dialog"), null);
        //不可撤销
        mDialog.setCancelable(false);
        //加载布局
        mDialog.setContentView(view);
        //实例化控件
        ImageView ivLoading = view.findViewById(ResourceUtils.getIdById(mActivity, "iv_loading"));
        // The hint text is looked up only so that it can be hidden.
        TextView tvScanHint = view.findViewById(ResourceUtils.getIdById(mActivity, "tv_loading_hint"));
        //隐藏提示文本
        tvScanHint.setVisibility(View.GONE);
        // The rotation animation starts on the icon before show() is called in startDialog.
        ivLoading.startAnimation(AnimationUtils.loadAnimation(mActivity, ResourceUtils.getIdByName(mActivity, "anim", "loading_rotate")));
    }

}
