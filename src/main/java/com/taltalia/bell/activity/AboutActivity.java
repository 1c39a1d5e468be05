/*
 * Shows the About screen with the installed app's version, a button that opens PolicyActivity and
 * a back icon that finishes the screen. onCreate inflates the layout, looks up the views,
 * registers this activity as click listener for all five views, then fills in the version and
 * clears tapCount. Taps on the picture, the version text and the app name drive a counter that can
 * open DebugActivity.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.widget.FontTextView;
import com.taltalia.core.util.Logger;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView backIcon;
	private FontTextView webButton;
	private TextView versionText;
	private TextView appNameText;
	private ImageView pictureIcon;
	/**
	 * Counter for the hidden tap sequence; it starts at 0, and every app-name tap resets it to 0.
	 */
	private int tapCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		versionText = findViewById(R.id.tv_version_about);
		webButton = findViewById(R.id.btnWeb);
		backIcon = findViewById(R.id.iv_back_about);
		pictureIcon = findViewById(R.id.iv_picture);
		appNameText = findViewById(R.id.tv_app_name);
	}

	@Override
	protected void initData() {
		webButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		pictureIcon.setOnClickListener(this);
		appNameText.setOnClickListener(this);
		versionText.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		showVersion();
		tapCount = 0;
	}

	private void showVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		try {
			// Flags 0 asks for no extra package data. If the lookup throws, the error is only
			// logged and the version text keeps its layout value.
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionText.setText("Version " + packageInfo.versionName);
		} catch (Exception e) {
			Logger.logThrowable(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_about:
				finish();
				break;
			case R.id.btnWeb:
				Intent intent = new Intent();
				intent.setClass(this, PolicyActivity.class);
				this.startActivity(intent);
				break;
			case R.id.iv_picture:
				tapCount --;
				break;
			case R.id.tv_version_about:
				tapCount *= 3;
				break;
			case R.id.tv_app_name:
				// Only the exact value -18 opens DebugActivity. For example: picture, picture (0 →
				// -1 → -2), then version, version (-6 → -18), then app name. Tapping the version
				// first does nothing, because 0 × 3 stays 0.
				if (tapCount == -18) {
					startActivity(new Intent(currentActivity, DebugActivity.class));
				}
				tapCount = 0;
				break;
			default:
				tapCount = 0;
				break;
		}
	}

}
