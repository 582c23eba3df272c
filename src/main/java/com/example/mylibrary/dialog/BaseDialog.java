/*
 * Base for the SDK's full-screen dialogs: subclasses name a layout and wire their views, while
 * this class inflates the layout, styles the window and handles repeated key presses. Dialogs
 * opened through showDialog(Activity) are tracked as the single current dialog in SdkCenter, so
 * opening one closes the previous one. dismissDialog clears that registration again.
 */
package com.example.mylibrary.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.utils.ResourceUtils;

public abstract class BaseDialog extends DialogFragment {
    private long mKeyDownTime = 0;
    protected Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is assigned inside this call, before initView runs, so subclasses can use it
        // when resolving view ids.
        View view = inflater.inflate(ResourceUtils.getIdByLayout(mActivity = getActivity(), inflateLayoutName()), null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // The first key event stamps the time, and any later event within 500 ms calls
                // onKeyDown instead. For example, an event at t=1000 stamps 1000 and one at t=1300
                // (300 ms later) calls onKeyDown without restamping, so an event at t=1600 (600
                // ms) restamps.
                if (System.currentTimeMillis() - mKeyDownTime > 500) {
                    mKeyDownTime = System.currentTimeMillis();

                } else {
                    onKeyDown();

                }
                // Returning false leaves the key for the dialog's normal handling.
                return false;
            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Back presses and outside touches do not close the dialog, so subclasses must close it
        // from their own controls.
        getDialog().setCancelable(false);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);
    }

    public void showDialog(Activity activity) {
        // While the update status is set, no dialog from this path is shown.
        if (SdkCenter.getInstance().getUpdataStatus()){
            return;
        }
        // Only one tracked dialog is shown at a time, so the previously registered one is closed
        // before this one takes its place.
        if (SdkCenter.getInstance().getDialoging() != null) {
            SdkCenter.getInstance().getDialoging().dismiss();
        }
        SdkCenter.getInstance().setDialoging(this);
        // The tag comes from toString, and state loss is allowed so the commit succeeds even after
        // the activity has saved its state.
        activity.getFragmentManager().beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void showDialog(FragmentManager manager) {
        // Unlike the Activity overload, this path skips SdkCenter registration and the
        // update-status check.
        show(manager, this.toString());
    }

    public void dismissDialog() {
        if (getDialog() != null) {
            // The registration is cleared only when a dialog window exists.
            SdkCenter.getInstance().setDialoging(null);
            dismiss();
        }
    }

    public void onKeyDown() {

    }

    protected abstract String inflateLayoutName();

    protected abstract void initView(View view);
}
