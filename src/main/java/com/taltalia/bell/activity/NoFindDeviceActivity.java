/*
 * Asks whether the device was found and routes the answer. "Yes" and back close this screen and
 * return to the previous one, "No" calls gotoMainTab, and the cancel icon opens MainTabActivity
 * and closes this screen.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;

public class NoFindDeviceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private ImageView cancelIcon;
    private Button yesButton;
    private Button noButton;
    private String deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_find_device);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backIcon = findViewById(R.id.iv_back);
        cancelIcon = findViewById(R.id.iv_config_device_cancel);
        yesButton = findViewById(R.id.btnYes);
        noButton = findViewById(R.id.btnNo);
    }

    @Override
    protected void initData() {
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Kept from the launching intent as "device_type"; null when the caller did not supply it.
        deviceType = getIntent().getStringExtra("device_type");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNo:
                gotoMainTab();
                break;
            case R.id.btnYes:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // A new MainTabActivity is started explicitly before this screen finishes, so
                // cancelling leaves the setup flow instead of stepping back one screen.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
        }
    }
}
