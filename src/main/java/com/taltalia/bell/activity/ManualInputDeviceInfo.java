/*
 * Lets the user type a device UID and hands it to AutoConnectWifiActivity for Wi-Fi setup. Back
 * simply closes the screen.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.core.util.LogSender;

public class ManualInputDeviceInfo extends BaseActivity implements View.OnClickListener {

    private EditText uidInput;
    private Button confirmButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input_device_info);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        uidInput = findViewById(R.id.et_uid);
        confirmButton = findViewById(R.id.btn_confirm);
        backButton = findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                Intent intent = new Intent(this, AutoConnectWifiActivity.class);
                // The typed text goes out as "GID" unchanged, even if empty, along with the second
                // device type and 5 GHz networks left allowed.
                intent.putExtra("device_type", AppConstants.deviceTypes[1]);
                intent.putExtra("GID", uidInput.getText().toString());
                intent.putExtra("intent_need_exclude_5g_wifi", false);
                // Only when location permission is granted is the next screen started and this one
                // closed; otherwise the user stays here.
                LogSender.requestLocation(this, new LogSender.ActivityPermissionCallback(this) {
                    @Override
                    public void onGranted() {
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
