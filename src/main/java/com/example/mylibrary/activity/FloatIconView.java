/*
 * Puts a draggable floating icon straight into the activity's window through WindowManager, with
 * its image loaded in the background from SdkMethod.getTurntableImg(). On a touch, ACTION_DOWN
 * records where the finger sits inside the icon. ACTION_MOVE turns into a drag once it passes a
 * density-based threshold, then moves the window and saves the position through SPModel. ACTION_UP
 * either snaps the icon to the nearest side or, if no drag happened, calls
 * SdkMethod.gotoZhuanpan(). The touch handlers share wmParams, isScroll and the touch-start
 * offsets, and a saved coordinate of -1 means no saved position.
 */
package com.example.mylibrary.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.mylibrary.R;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.center.SdkMethod;
import com.example.mylibrary.model.SPModel;

import java.io.InputStream;
import java.net.URL;

public class FloatIconView extends RelativeLayout {
    //左边缘吸附
    private static final int LEFT = 0x0;
    //右边缘吸附
    private static final int RIGHT = 0x1;

    public WindowManager wm;
    //移动的布局参数
    private WindowManager.LayoutParams wmParams;
    //定时器
    private CountDownTimer countDownTimer;
    //总倒计时时间
    private int secondsInFuture = 3;
    //靠边的方式，默认右边
    private int defPosition = RIGHT;
    //屏幕的width、height
    private int screenWidth, screenHeight;

    //屏幕适配
    private int dpi;

    //坐标
    private float x, y, mTouchStartX, mTouchStartY;
    //界面在窗体的布局
    private View view;
    /**
     * Set once a move in the current gesture passes the drag threshold. ACTION_UP reads it to
     * choose between snapping and a click, then resets it.
     */
    private boolean isScroll;
    public static String link;
    private Activity activity;

    public FloatIconView(Activity context) {
        super(context);
        activity = context;
        init(context);
        initTimer();
        String turntableImg = SdkMethod.getTurntableImg();
       // The download starts after init() has inflated the layout, so its result can find
       // floaticon_btn inside this view.
       new DownloadImageTask().execute(turntableImg);
    }

    /**
     * 初始化界面
     */
    public void init(Activity context) {
        //避免重复添加到窗口
        if (view == null || !view.isAttachedToWindow()) {
            // Inflating with this as the root attaches the layout to this RelativeLayout and
            // returns it, so view is this same object. That is why
            // updateViewLayout(FloatIconView.this) updates the window added here.
            view = LayoutInflater.from(context).inflate(R.layout.activity_float_item, this);
            //获取屏幕dpi
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int widthPixels = dm.widthPixels;
            int heightPixels = dm.heightPixels;
            //获取WindowManager
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            //获取屏幕宽高
            this.screenWidth = wm.getDefaultDisplay().getWidth();
            this.screenHeight = wm.getDefaultDisplay().getHeight();
            //dpi值的适配
            this.dpi = dpi(dm.densityDpi);
            wmParams = new WindowManager.LayoutParams();
            //设置Window Type
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            //设置背景
            wmParams.format = PixelFormat.RGBA_8888; //设置背景为透明色背景
            //设置flags
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            //设置图标吸附位置：左上角
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            //优先使用保存的位置，否则使用屏幕宽高
            int x=SPModel.getFloatX(SdkCenter.getInstance().getContext())!=-1?SPModel.getFloatX(SdkCenter.getInstance().getContext()):widthPixels;
            int y=SPModel.getFloatY(SdkCenter.getInstance().getContext())!=-1?SPModel.getFloatY(SdkCenter.getInstance().getContext()):heightPixels;
            wmParams.x = x;
            wmParams.y = y;
            //设置窗口的width和height
            wmParams.width = (int) (screenWidth * 0.15);
            wmParams.height = (int) (screenWidth * 0.15) + 90;
            wm.addView(view, wmParams);
        }
        ImageButton btnDismiss = findViewById(R.id.close_button);
        Log.e("getTurntableClose===", String.valueOf(SdkMethod.getTurntableClose()));
        // This block runs on every call, even when the guard above skipped adding the window. Its
        // click handler resets the saved position to -1 before removing the window.
        if (SdkMethod.getTurntableClose() == 1) {
            btnDismiss.setVisibility(View.VISIBLE);
            btnDismiss.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("关闭====");
                    SPModel.setFloatX(SdkCenter.getInstance().getContext(), -1);
                    SPModel.setFloatY(SdkCenter.getInstance().getContext(), -1);
                    wm.removeView(view);
                }
            });
        } else {
            // INVISIBLE hides the button but keeps its space in the layout.
            btnDismiss.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // These are offsets inside the icon. Subtracting them from the raw coordinates
                // keeps the finger on the same spot of the icon while dragging.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                view.setScrollX(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScroll) {
                    updateViewPosition();
                } else { //根据移动距离判断是否为拖动
                    // With a 108 size bucket, the finger must move more than 36 px on either axis
                    // before the gesture counts as a drag.
                    if (Math.abs(mTouchStartX - event.getX()) > dpi / 3 || Math.abs(mTouchStartY - event.getY()) > dpi / 3) {
                        updateViewPosition();
                    } else {
                        // Leaving isScroll false here means a small wobble still ends as a click
                        // on ACTION_UP.
                        break;
                    }
                }
                isScroll = true;
                break;
            case MotionEvent.ACTION_UP:
                if (isScroll) {
                    autoView();
                    countDownTimer.start();
                } else {
                    clickView();
                }
                isScroll = false;
                mTouchStartX = mTouchStartY = 0;
                break;
        }
        return true;
    }

    /**
     * 自动靠边
     */
    private void autoView() {
        int location[] = new int[2];
        getLocationOnScreen(location);
        // This compares the icon's centre with the screen's centre. For example, with a 1080 px
        // screen and a 162 px icon, a left edge below 459 snaps left.
        if (location[0] < screenWidth / 2 - getWidth() / 2) {
            defPosition = LEFT;
            updateViewPosition(LEFT);
        } else {
            defPosition = RIGHT;
            updateViewPosition(RIGHT);
        }
    }

    /**
     * 更新界面位置
     */
    private void updateViewPosition() {
        wmParams.x = (int) (x - mTouchStartX);
        // The y value is shifted up by a 25th of the screen height, for example 96 px on a 2400 px
        // screen. The same value is saved, so a restored position matches.
        wmParams.y = (int) (y - mTouchStartY - screenHeight / 25);
        SPModel.setFloatX(SdkCenter.getInstance().getContext(), (int) (x - mTouchStartX));
        SPModel.setFloatY(SdkCenter.getInstance().getContext(), (int) (y - mTouchStartY - screenHeight / 25));
        wm.updateViewLayout(FloatIconView.this, wmParams);
    }

    /**
     * 根据位置靠边
     *
     * @param position 靠边的方式，左右
     */
    private void updateViewPosition(int position) {
        switch (position) {
            case LEFT:
                defPosition = LEFT;
                wmParams.x = 0;
                break;
            case RIGHT:
                defPosition = RIGHT;
                // Only x changes, so y keeps its drag value. For example, 1080 - 108 gives 972.
                // The snapped x is not written to SPModel.
                wmParams.x = screenWidth - dpi;
                break;
        }
        wm.updateViewLayout(FloatIconView.this, wmParams);
    }

    /**
     * 初始化定时器
     */
    private void initTimer() {
        // A 3-second countdown ticking once a second, started right away at construction. Each
        // tick, and the finish, cancel it while a drag is in progress.
        countDownTimer = new CountDownTimer(secondsInFuture * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (isScroll)
                    timeCancel();
            }

            public void onFinish() {
                System.out.println("倒计时完成");
                if (isScroll)
                    timeCancel();
            }
        }.start();
    }

    /**
     * 关闭定时器
     */
    private void timeCancel() {
        countDownTimer.cancel();
    }

    /**
     * 点击
     */
    public void clickView() {
       SdkMethod.gotoZhuanpan();
    }

    /**
     * 关闭悬浮按钮
     */
    public void closeFloat() {
        // The window is removed only while attached, so calling this after the close button has
        // already removed it does nothing.
        if (view != null && view.isAttachedToWindow()) {
            wm.removeView(view);
        }
    }


    /**
     * 根据DPI值返回动态Size
     *
     * @param dpi 屏幕密度
     * @return 对应的尺寸
     */
    private int dpi(int dpi) {
        int size;
        // The density buckets go up from low: 36, 48, 72, 96, then 108 for anything above
        // extra-high.
        if (dpi <= DisplayMetrics.DENSITY_LOW) { // 0.5x 120dpi
            size = 36;
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) { // 1x 160dpi
            size = 48;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) { // 1.5x 240dpi
            size = 72;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) { // 2x 320dpi
            size = 96;
        } else { // 大于 320dpi
            size = 108;
        }
        return size;
    }

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream. Any exception is printed and gives a null
            // bitmap.
            try (InputStream inputStream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // This runs on the main thread, so it can touch the view. A null result leaves the
            // layout's own image in place.
            if (result != null) {
                ImageView imageView = findViewById(R.id.floaticon_btn);
                imageView.setImageBitmap(result);
            }
        }
    }
}
