/*
 * Handles the step where the user has joined a device's Wi-Fi by hand. Next reads the phone's
 * current SSID and, when it starts with UID, opens WifiInfoActivity with a DeviceBean built from
 * that SSID. The Wi-Fi helper is created in initListeners, after the click listeners are set.
 * Clicks can only arrive once onCreate has returned, so the helper exists by then. Back closes
 * this screen, and cancel jumps to MainTabActivity.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.common.WifiHelper;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.SsidUtil;
import com.taltalia.core.util.ToastUtil;

public class HandleConnectWifiActivity extends BaseActivity implements View.OnClickListener {

    private WifiHelper wifiHelper;
    private ImageView backImageView;
    private ImageView cancelImageView;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_connect_wifi);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backImageView = findViewById(R.id.iv_back);
        cancelImageView = findViewById(R.id.iv_config_device_cancel);
        nextButton = findViewById(R.id.btnNext);
    }

    @Override
    protected void initData() {
        backImageView.setOnClickListener(this);
        cancelImageView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        wifiHelper = new WifiHelper(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext: {
                // This only logs; the SSID check below runs whether or not Wi-Fi is reported as
                // connected.
                if (AppUtils.isWifiConnected(this)) {
                    Logger.info("WifiAvailable");
                }
                String wifiSsid = SsidUtil.formatSsid(wifiHelper.getWifiInfo().getSSID());
                Logger.error("----" + wifiSsid);
                // Android returns this placeholder when it will not reveal the network name, so
                // the user is asked to turn on location instead.
                if (wifiSsid.equalsIgnoreCase("<unknown ssid>")) {
                    showToastById(R.string.key_device_add_open_location);
                } else {
                    if (wifiSsid.startsWith("UID")) {
                        Intent intent = new Intent(this, WifiInfoActivity.class);
                        DeviceBean deviceBean = new DeviceBean();
                        deviceBean.setUserName("admin");
                        // The GID is the SSID with its three-character UID prefix removed, e.g.
                        // SSID UID8841 gives GID 8841. The user name is always admin.
                        deviceBean.setGid(wifiSsid.substring(3));
                        intent.putExtra("dev_info", deviceBean);
                        intent.putExtra("before", "DevConfigActivity");
                        intent.putExtra("intent_target_ssid", wifiSsid);
                        // The 5 GHz exclusion flag is passed on from this screen's own launch
                        // intent and defaults to true when absent.
                        intent.putExtra("intent_need_exclude_5g_wifi",
                                getIntent().getBooleanExtra("intent_need_exclude_5g_wifi", true));
                        startActivity(intent);
                    } else {
                        ToastUtil.show(R.string.DM_please_open_wifi_connect);
                    }
                }
            }
            break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Cancel opens the main tab screen and closes this one rather than stepping back
                // one screen.
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
