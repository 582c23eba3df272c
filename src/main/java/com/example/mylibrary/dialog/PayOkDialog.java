/*
 * Payment-confirmation dialog that closes when its content area is tapped and then notifies an
 * optional DialogClose callback.
 */
package com.example.mylibrary.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.example.mylibrary.utils.ResourceUtils;

public class PayOkDialog extends BaseDialog implements View.OnClickListener {
    private DialogClose mDialogClose;

    @Override
    public void onClick(View v) {
        // This goes through dismissDialog, which clears the SdkCenter registration and then calls
        // the overridden dismiss below.
        dismissDialog();
    }

    @Override
    protected void initView(View view) {
        LinearLayout linearLayout = view.findViewById(ResourceUtils.getIdById(mActivity, "pay_ok_qr"));
        linearLayout.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The callback is optional, and it runs after the dialog has already been dismissed.
        if (mDialogClose != null) {
            mDialogClose.Close();
        }
    }

    public void setDialogClose(DialogClose dialogClose) {
        mDialogClose = dialogClose;
    }

    @Override
    protected String inflateLayoutName() {
        return "pay_ok_dialog";
    }
}
