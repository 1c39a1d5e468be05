/*
 * Lets the user pick one of two device types for setup and opens the configuration intro screen
 * with that type in the "device_type" extra. Views are found, click listeners are attached, and
 * then one intro Intent is built and reused for both choices. Back only closes this screen, while
 * cancel opens the main tab screen and then closes this one.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.AppConstants;

public class ProduceChooseActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout deviceType7410Layout, deviceType9440Layout;
    private ImageView backView, cancelView;

    /**
     * Built once in initListeners and reused: each device-type tap overwrites its "device_type"
     * extra before starting it, so the intent carries the latest choice.
     */
    private Intent introIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_produce_choose);
        handleEvent("Setup Wizard", 0);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        deviceType7410Layout = findViewById(R.id.llDeviceType7410);
        deviceType9440Layout = findViewById(R.id.llDeviceType9440);
        backView = findViewById(R.id.iv_back);
        cancelView = findViewById(R.id.iv_config_device_cancel);
    }

    @Override
    protected void initData() {
        // Listeners are attached here, before introIntent exists, but a tap can only be handled
        // after onCreate has also run initListeners.
        deviceType7410Layout.setOnClickListener(this);
        deviceType9440Layout.setOnClickListener(this);
        backView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        introIntent = new Intent(this, DevConfigIntroduceActivity.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            case R.id.llDeviceType7410:
                // Index 0 of AppConstants.deviceTypes goes with the first layout and index 1 with
                // the second.
                introIntent.putExtra("device_type", AppConstants.deviceTypes[0]);
                startActivity(introIntent);
                break;
            case R.id.llDeviceType9440:
                introIntent.putExtra("device_type", AppConstants.deviceTypes[1]);
                startActivity(introIntent);
                break;
        }
    }

}
