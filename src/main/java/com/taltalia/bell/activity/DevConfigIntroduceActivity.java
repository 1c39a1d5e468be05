/*
 * Guides device setup in two panels: the continue button swaps the reset panel for the scan panel,
 * and the scan button opens ScannerActivity once permission is granted. The scanner's text comes
 * back in onActivityResult, which routes it by its shape. A share link goes to DeviceAddActivity.
 * A single token goes to AutoConnectWifiActivity along with the device_type read from the
 * launching intent. Four tokens become a DeviceAddInfo, unless a device with that uid is already
 * known. Both token paths start their next screen through launchActivity, so they wait on the same
 * permission request.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.bell.utils.DeviceShareUtil;
import com.taltalia.bell.utils.OrdinalSuperscriptFormatter;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.core.util.LogSender;
import com.zxing.activity.ScannerActivity;

public class DevConfigIntroduceActivity extends BaseActivity {

    //**配置引导的两个按钮**//
    @BindView(R.id.ll_reset_device) LinearLayout llResetDevice;
    @BindView(R.id.ll_scan_device) LinearLayout llScanDevice;
    private TextView titleText;
    /**
     * Read from the launching intent in initListeners and stays null if that extra is absent. It
     * is forwarded only on the single-token scan path.
     */
    private String deviceType = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dev_condig_intro);
        // Binding must run before the init steps and before any click, because it fills
        // llResetDevice and llScanDevice and wires every id listed in @OnClick.
        ButterKnife.bind(this);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.tv_app_title_text);
        // The formatter gets a fresh, empty builder each time and is applied to the title view
        // found just above.
        new OrdinalSuperscriptFormatter(new SpannableStringBuilder()).applyOrdinalSuperscript(titleText);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

        deviceType = getIntent().getStringExtra("device_type");
    }

    /**
     * The two panel layouts are routed here too, but they fall through to default, so tapping them
     * does nothing.
     */
    @OnClick({R.id.iv_back, R.id.iv_config_device_cancel, R.id.btnContinue, R.id.btnContinue_scan, R.id.ll_reset_device
            ,R.id.ll_scan_device})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnContinue:
                // This moves the guide from step one to step two. Nothing on this screen reverses
                // it.
                llResetDevice.setVisibility(View.GONE);
                llScanDevice.setVisibility(View.VISIBLE);
                break;
            case R.id.btnContinue_scan:  // 扫描设备事件
                // The scanner opens only from onGranted, so a refused permission leaves the screen
                // as it is. The request code 0 is not compared when the result returns.
                LogSender.requestPermission(currentActivity, new LogSender.ActivityPermissionCallback(currentActivity) {
                    @Override
                    public void onGranted() {
                        Intent openCameraIntent = new Intent(currentActivity, ScannerActivity.class);
                        openCameraIntent.putExtra("function_type", 1);
                        startActivityForResult(openCameraIntent, 0);
                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:  //返回列表
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, including a cancelled scan, is ignored.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanText = null;
            if (bundle != null) {
                scanText = bundle.getString("device_add_info");
            }
            // This covers both a missing bundle and an empty string, so the split below never sees
            // null.
            if (TextUtils.isEmpty(scanText)) {
                return;
            }

            // Share links are matched by substring before any token counting, so a link that
            // contains spaces is still handled here. The text is parsed twice, once for the uid
            // and once for the name.
            if (scanText.contains("https://invite.example/webs/invite_nologin/page_G0059/index.jsp")) {
                Intent intent = new Intent(this, DeviceAddActivity.class);
                intent.putExtra("GID", DeviceShareUtil.parseShareInfo(scanText).getUid());
                intent.putExtra("NAME", DeviceShareUtil.parseShareInfo(scanText).getName());
                startActivity(intent);
                finish();
                return;
            }

            // Splitting on single spaces: "ABC123" gives one token and becomes the GID for
            // AutoConnectWifiActivity, and "ap uid code type" gives four. Two, three or five
            // tokens fall through and nothing happens.
            String[] tokens = scanText.split(" ");
            Intent intent = new Intent(this, AutoConnectWifiActivity.class);
            if (tokens.length == 1) {
                intent.putExtra("device_type", deviceType);
                intent.putExtra("GID", tokens[0]);
                launchActivity(intent);
            } else if (tokens.length == 4) {
                DeviceAddInfo deviceAddInfo = new DeviceAddInfo();
                deviceAddInfo.setApName(tokens[0]);
                deviceAddInfo.setUid(tokens[1]);
                deviceAddInfo.setApPassword(tokens[1]);
                deviceAddInfo.setAuthCode(tokens[2]);
                deviceAddInfo.setType(tokens[3]);
                // A non-null lookup for the parsed uid means the device is already known. A dialog
                // is shown and nothing is launched, and its OK button only dismisses the dialog.
                if (DeviceManager.getInstance().findDevice(currentActivity, deviceAddInfo.getUid(), 2) != null) {
                    CustomDialog deviceExistDialog = new CustomDialog(currentActivity);
                    deviceExistDialog.setMessageText(getString(R.string.key_device_exist));
                    deviceExistDialog.setPositiveButton(getString(R.string.CL_OK), deviceExistDialog::dismiss);
                    deviceExistDialog.show();
                    return;
                }
                // The info object travels as a Parcelable under device_add_info, the same key the
                // scanner result was read from.
                Bundle extras = new Bundle();
                extras.putParcelable("device_add_info", deviceAddInfo);
                intent.putExtras(extras);
                launchActivity(intent);
            }
        }
    }

    /**
     * Wraps startActivity in the permission request, so the next screen starts only once
     * permission is granted. Unlike the share-link path, this screen is not finished.
     */
    private void launchActivity(Intent intent) {
        LogSender.requestPermission(this, new LogSender.ActivityPermissionCallback(this) {
            @Override
            public void onGranted() {
                startActivity(intent);
            }
        });
    }
}
