/*
 * Barcode-scanning screen built on CaptureActivity: the base class runs the camera preview and
 * calls onDecode with the decoded text, and this subclass turns that text into an activity result
 * and closes. The int extra "function_type", read once in onCreate, sets the mode. A value of 1
 * shows the extra cancel button and returns the raw text under "device_add_info". Any other value
 * returns the text under "result", first unpacking a share link. Bar styling is applied on the
 * first onResume.
 */
package com.zxing.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.extel.extelconnect.R;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.ScannerConfig;
import com.gyf.barlibrary.ImmersionBar;
import com.taltalia.bell.activity.ManualInputDeviceInfo;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.utils.DeviceShareUtil;
import com.taltalia.core.util.Logger;

public class ScannerActivity extends CaptureActivity {

    static {
        ScannerConfig.IS_VIBRATE = true;
        ScannerConfig.IS_PLAY_BEEP = true;
    }

    private ImmersionBar immersionBar;
    private int functionType;
    private ImageView cancelButton;
    private ImageView configCancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setBeepManageRes(R.raw.beep);
        super.onCreate(savedInstanceState);
        cancelButton = findViewById(R.id.btn_cancel_scan);
        configCancelButton = findViewById(R.id.iv_config_device_cancel);
        // A missing extra gives 0, which behaves like any value other than 1.
        functionType = getIntent().getIntExtra("function_type", 0);
        configCancelButton.setVisibility(functionType == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Styling happens only on API 18 and above, and the null check makes it one-time, using
        // the orientation at the first resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (immersionBar == null) {
                int orientation = getResources().getConfiguration().orientation;
                // Landscape draws transparent bars over the content; portrait keeps content clear
                // of the system bars, with a black navigation bar and the app title colour for the
                // status bar.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    immersionBar = ImmersionBar.with(this)
                            .fitsSystemWindows(false)
                            .transparentBar();
                } else {
                    immersionBar = ImmersionBar.with(this)
                            .fitsSystemWindows(true)
                            .navigationBarColor(android.R.color.black);
                    immersionBar.statusBarColor(R.color.app_title_bg);
                }
                immersionBar.statusBarDarkFont(true,0.2f).keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).init();
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        configCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cancel opens manual device entry instead of returning a scan, and since no
                // setResult is made the caller gets RESULT_CANCELED.
                startActivity(new Intent(BellApplication.getContext(), ManualInputDeviceInfo.class));
                finish();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.capture;
    }

    @Override
    protected int getPreviewViewId() {
        return R.id.preview_view;
    }

    @Override
    protected int getViewfinderViewId() {
        return R.id.viewfinder_view;
    }

    @Override
    protected void onDecode(String result) {
        Logger.info("scan result:" + result);
        // Empty or null text shows a failure toast and closes without setResult, so the caller
        // also sees RESULT_CANCELED.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(this, getString(R.string.OT_Scan_failed), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Example: with function_type 0 and the plain code "ABC123", the result bundle carries
        // result="ABC123".
        if (functionType != 1) {
            Bundle bundle = new Bundle();
            // A share link is replaced by the device data it carries
            if (result.contains("https://invite.example/webs/invite_nologin/page_G0059/index.jsp")) {
                // The GID under "result", the device name (spaces and all) under "NAME", as
                // DeviceAddActivity reads them.
                bundle.putString("NAME", DeviceShareUtil.parseShareInfo(result).getName());
                result = DeviceShareUtil.parseShareInfo(result).getUid();
            }
            bundle.putString("result", result);
            setResultAndFinish(bundle);
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("device_add_info", result);
            setResultAndFinish(bundle);
        }
        finish();
    }

    /**
     * Wraps the bundle as extras of a RESULT_OK intent, then closes the screen.
     */
    private void setResultAndFinish(Bundle bundle) {
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
