/*
 * Offers two ways to add a device: searching the local network with LanSearchActivity or adding
 * one manually with DeviceAddActivity. Back closes the screen.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;

public class OnlineDeviceActivity extends BaseActivity implements View.OnClickListener {

    private Button onlineDeviceButton;
    private Button addManualButton;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before setContentView, because window features must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_configured_network_device);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        onlineDeviceButton = findViewById(R.id.btn_online_device);
        addManualButton = findViewById(R.id.btn_add_device_manual);
        backButton = findViewById(R.id.iv_back);
    }

    @Override
    protected void initData() {
        onlineDeviceButton.setOnClickListener(this);
        addManualButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_online_device:
                // Neither choice finishes this screen, so back from the next screen returns here.
                startActivity(new Intent(this, LanSearchActivity.class));
                break;
            case R.id.btn_add_device_manual:
                startActivity(new Intent(this, DeviceAddActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
