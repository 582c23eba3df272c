/*
 * Shows a non-cancelable announcement dialog whose message text comes from
 * SdkMethod.getNoticeContent(). All setup happens in the constructor, and the dismiss button is
 * the only way to close it.
 */
package com.example.mylibrary.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.mylibrary.R;
import com.example.mylibrary.center.SdkMethod;

public class AnnouncementDialog extends Dialog {

    public AnnouncementDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_announcement);

        // 计算对话框的宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is 90% of the display width, so a 1080 px screen gives 972 px, while the
        // height wraps the content.
        int width = (int) (displayMetrics.widthPixels * 0.9);

        // 设置对话框的宽度和透明度
        getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // 设置对话框的窗口属性
        setCanceledOnTouchOutside(false);
        // With both of these off, neither the back key nor a tap outside closes the dialog.
        setCancelable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        getWindow().setDimAmount(0.0f);

        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText(SdkMethod.getNoticeContent());

        ImageButton btnDismiss = findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }



}
