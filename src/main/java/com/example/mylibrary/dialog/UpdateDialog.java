/*
 * Shows an app-update prompt whose version number and download URL come from the app-version entry
 * of SdkCenter's system bean. Tapping start hides the start and restart buttons and downloads the
 * package into the app's external files directory through HttpClient. Each progress callback
 * resizes a bar to a percentage of its container. A finished download shows the install button,
 * stores the file and launches the package installer. A failure turns the bar red and shows a
 * restart button that opens the URL in another app. initView must run before any click, because it
 * looks up and wires every view field.
 */
package com.example.mylibrary.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.example.mylibrary.R;
import com.example.mylibrary.api.HttpClient;
import com.example.mylibrary.api.HttpResultListener;
import com.example.mylibrary.bean.ResponseDataBean;
import com.example.mylibrary.center.SdkCenter;
import com.example.mylibrary.utils.ResourceUtils;

import java.io.File;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {

    private TextView updataversioncode;
    private LinearLayout updataStart;
    private RelativeLayout updataProgress;
    private TextView updataProgressNumber;
    private LinearLayout updataProgressArticle;
    private LinearLayout updataRestart;
    private LinearLayout updataInstall;
    /**
     * Set only by the download-finished callback, so it stays null and the install button does
     * nothing until a download has completed.
     */
    private File upFile;

    @Override
    protected String inflateLayoutName() {
        return "update_dialog";
    }

    @Override
    public void onClick(View v) {
        // The buttons are matched by identity against the views found in initView.
        if (v == updataStart) {
            // Resetting to 0 and to blue before every attempt lets a retry after a red failure bar
            // start from an empty, normal-coloured bar.
            setUpdataProgress(0);
            updataProgressArticle.setBackgroundColor(Color.parseColor("#ff33b5e5"));
            updataStart.setVisibility(View.GONE);
            updataRestart.setVisibility(View.GONE);
            updataProgress.setVisibility(View.VISIBLE);
            upApkIng();
        } else if (v == updataRestart) {
            // Restart does not retry the in-dialog download; it hands the URL to whichever
            // activity handles ACTION_VIEW for it.
            String upurl = SdkCenter.getInstance().getSystemBean().getAppversion().getUpurl();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(upurl));
            mActivity.startActivity(intent);
        } else if (v == updataInstall) {
            if (upFile != null) {
                openFile(upFile);
            }
        }
    }

    @Override
    protected void initView(View view) {
        updataversioncode = view.findViewById(R.id.updataversioncode);

        Log.e("versiion=====", SdkCenter.getInstance().getSystemBean().getAppversion().getNumber());

        updataversioncode.setText(SdkCenter.getInstance().getSystemBean().getAppversion().getNumber());
        // These ids are resolved by name at runtime through ResourceUtils, unlike the version
        // label above, which uses R.id directly.
        updataStart = view.findViewById(ResourceUtils.getIdById(mActivity, "updata_start"));
        updataStart.setOnClickListener(this);

        updataProgress = view.findViewById(ResourceUtils.getIdById(mActivity, "updata_progress"));
        updataProgressNumber = view.findViewById(ResourceUtils.getIdById(mActivity, "updata_progress_number"));
        // Shows the version number until the first progress callback replaces it with a
        // percentage.
        updataProgressNumber.setText(SdkCenter.getInstance().getSystemBean().getAppversion().getNumber());
        updataProgressArticle = view.findViewById(ResourceUtils.getIdById(mActivity, "updata_progress_article"));

        updataRestart = view.findViewById(ResourceUtils.getIdById(mActivity, "updata_restart"));
        updataRestart.setOnClickListener(this);

        updataInstall = view.findViewById(ResourceUtils.getIdById(mActivity, "updata_install"));
        updataInstall.setOnClickListener(this);
    }

    private void upApkIng() {
        String upurl = SdkCenter.getInstance().getSystemBean().getAppversion().getUpurl();

        HttpClient.buid().upDownLoad(upurl, mActivity.getExternalFilesDir(null).getPath(), new HttpResultListener() {
            @Override
            public void onSuccess(ResponseDataBean responseDataBean) {
                // This shows the install button but leaves upFile unchanged, so tapping install
                // has an effect only once dowSuccess has stored a file.
                updataInstall.setVisibility(View.VISIBLE);
            }

            @Override
            public void dowSuccess(File file) {
                updataInstall.setVisibility(View.VISIBLE);
                upFile = file;
                // The installer opens at once; the install button stays visible so the user can
                // open it again.
                openFile(upFile);
            }

            @Override
            public void onError(int code, String msg) {
                // The start button stays hidden after a failure, so restart is the only action
                // offered.
                updataProgressArticle.setBackgroundColor(Color.parseColor("#FF0000"));
                updataRestart.setVisibility(View.VISIBLE);
            }

            @Override
            public void progress(int value) {
                setUpdataProgress(value);
            }
        });
    }

    private void setUpdataProgress(int value) {
        // Reads the width assigned in the layout params rather than the measured width, so it
        // works only when the layout gives the container a fixed pixel width.
        int width = updataProgress.getLayoutParams().width;

        ViewGroup.LayoutParams params = updataProgressArticle.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 600 px container at 45 gives
        // 27000 / 100 = 270 px, whereas 45 / 100 would be 0.
        params.width = width * value / 100;
        updataProgressArticle.setLayoutParams(params);

        updataProgressNumber.setText(Integer.toString(value) + "%");
    }

    private void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A missing file returns silently, without starting any activity.
        if (!file.exists()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Uri contentUri = FileProvider.getUriForFile(
                        mActivity,
                        mActivity.getPackageName() + ".fileprovider",
                        file);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri,
                        "application/vnd.android.package-archive");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Failures to start the installer, for example when no activity handles the intent, are
        // printed rather than propagated.
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
