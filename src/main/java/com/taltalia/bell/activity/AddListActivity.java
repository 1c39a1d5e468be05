/*
 * Lets the user choose how to add a device. The config button opens DevConfigIntroduceActivity
 * with a device type extra, the online button opens DeviceAddActivity, and the back icon finishes
 * this screen. While the views are set up, the config button's text is passed through
 * OrdinalSuperscriptFormatter.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.bell.utils.OrdinalSuperscriptFormatter;

public class AddListActivity extends BaseActivity implements android.view.View.OnClickListener {

	private Button configDeviceButton;
	private Button onlineDeviceButton;
	private ImageView backIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_add);
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		configDeviceButton = findViewById(R.id.btn_config_device);
		onlineDeviceButton = findViewById(R.id.btn_online_device);
		backIcon = findViewById(R.id.iv_back);
		// A fresh formatter with an empty builder is made here and used only once, on the config
		// button.
		OrdinalSuperscriptFormatter superscriptFormatter = new OrdinalSuperscriptFormatter(new SpannableStringBuilder());
		superscriptFormatter.applyOrdinalSuperscript(configDeviceButton);
	}

	@Override
	protected void initData() {
		configDeviceButton.setOnClickListener(this);
		onlineDeviceButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_config_device:
				Intent intent = new Intent(this, DevConfigIntroduceActivity.class);
				// The value sent as device_type is taken from AppConstants.deviceTypes at
				// index 1.
				intent.putExtra("device_type", AppConstants.deviceTypes[1]);
				startActivity(intent);
				break;
			case R.id.btn_online_device:
				// Opens DeviceAddActivity with no extras, unlike the config path, which sends
				// device_type.
				startActivity(new Intent(AddListActivity.this, DeviceAddActivity.class));
				break;
			case R.id.iv_back:
				finish();
				break;
			default:
				break;
		}
	}

}
