/*
 * Lets the user choose the Wi-Fi name and password to send to a device, then passes them to
 * DAVoiceSetActivity inside the DeviceAddInfo extra. On resume and on window focus, the fields are
 * prefilled from the phone's current SSID and any password saved for it. A save-password
 * preference decides whether the password is stored or removed on continue. The Wi-Fi switch
 * button opens system or in-app network selection, so the prefill picks up the new network on
 * return.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.ThrottleFilter;

public class DAWifiEditActivity extends BaseActivity {

    @BindView(R.id.cb_save_password)
    CheckBox cbSavePassword;
    @BindView(R.id.et_wifi_name)
    EditText etWifiName;
    @BindView(R.id.et_password)
	EditText etPassword;
    @BindView(R.id.et_password_confirm)
	EditText etPasswordConfirm;
    @BindView(R.id.iv_show_password)
	ImageView ivShowPassword;
    @BindView(R.id.iv_show_password_confirm)
	ImageView ivShowPasswordConfirm;
	private DeviceAddInfo deviceInfo;

	private boolean passwordVisible = false;
	/**
	 * SSID used by the last prefill; it starts null, and the fields are rewritten only when the
	 * current SSID differs from it.
	 */
	private String filledSsid;
	/**
	 * Shared by both fill triggers, so one of two closely spaced calls is dropped.
	 */
	private ThrottleFilter fillWifiThrottle = new ThrottleFilter(500L);

	@Override
	protected int getLayoutId() {
		return R.layout.activity_da_wifi_edit;
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {
		cbSavePassword.setChecked(ConfigPreferences.getInstance().isSavePassword());
		// The preference changes as soon as the box is toggled, not only when continuing.
		cbSavePassword.setOnCheckedChangeListener(DAWifiEditActivity::onSavePasswordChanged);
	}

	private static void onSavePasswordChanged(CompoundButton view, boolean isChecked) {
		ConfigPreferences.getInstance().setSavePassword(isChecked);
	}

	@Override
	protected void initListeners() {
		deviceInfo = getIntent().getParcelableExtra("device_add_info");
		// A missing extra finishes the screen.
		if (deviceInfo == null) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and focus gain both call fillWifiInfo; the throttle in it drops the second call
		// when they come close together.
		fillWifiInfo();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			fillWifiInfo();
		}
	}

	@OnClick({R.id.bt_next, R.id.iv_left, R.id.iv_right, R.id.iv_show_password, R.id.iv_show_password_confirm,
			R.id.iv_wifi_switch, R.id.ll_background})
	public void onViewClicked(View v) {
		switch (v.getId()) {
			case R.id.bt_next:
				Intent intent;
				// The network is checked before the fields, so an offline tap shows only the
				// network error.
				if (!AppUtils.isNetworkAvailable(currentActivity)) {
					showToastById(R.string.OT_Net_error);
					return;
				}
				String wifiName = etWifiName.getText().toString();
				String password = etPassword.getText().toString();
				String passwordConfirm = etPasswordConfirm.getText().toString();
				// Both fields must match exactly; two empty fields pass.
				if (!password.equals(passwordConfirm)) {
					showToastById(R.string.DM_Device_OldPwd_Error);
					return;
				}
				if (cbSavePassword.isChecked()) {
					// Stored under the typed network name, the same key fillWifiInfo reads with
					// the current SSID; unchecking removes any entry for that name.
					ConfigPreferences.getInstance().putSecureString(wifiName, password);
				} else {
					ConfigPreferences.getInstance().removeSecureString(wifiName);
				}
				deviceInfo.setTargetName(wifiName);
				deviceInfo.setTargetPassword(password);
				intent = new Intent(currentActivity, DAVoiceSetActivity.class);
				intent.putExtra("device_add_info", deviceInfo);
				startActivity(intent);
				break;
			case R.id.iv_left:
				finish();
				break;
			case R.id.iv_right:
				gotoMainTab();
				break;
			case R.id.iv_show_password:
				// Both visibility buttons flip one shared flag, so the two fields always show or
				// hide together.
				togglePasswordVisibility();
				etPassword.setSelection(etPassword.getText().toString().length());
				break;
			case R.id.iv_show_password_confirm:
				togglePasswordVisibility();
				etPasswordConfirm.setSelection(etPasswordConfirm.getText().toString().length());
				break;
			case R.id.iv_wifi_switch:
				// On Android Q and later this opens the system Wi-Fi settings and only logs a
				// failure; earlier versions open WifiInfoActivity to switch the phone's network.
				if (NetworkUtils.isAndroidQOrLater()) {
					try {
						intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					} catch (Exception e) {
						Logger.logThrowable(e);
					}
				} else {
					intent = new Intent(currentActivity,WifiInfoActivity.class);
					intent.putExtra("intent_switch_phone_wifi",true);
					intent.putExtra("intent_need_exclude_5g_wifi",false);
					startActivity(intent);
				}
				break;
			case R.id.ll_background:
				hideKeyboard();
				break;
			default:
				break;
		}
    }

	/**
	 * Sets both icons and both input masks from the one flag, then moves the cursor to the end of
	 * each field.
	 */
	private void togglePasswordVisibility() {
		passwordVisible = !passwordVisible;
		ivShowPassword.setImageResource(passwordVisible ? R.drawable.btn_show_password_pre: R.drawable.btn_show_password);
		etPassword.setTransformationMethod(passwordVisible? HideReturnsTransformationMethod.getInstance(): PasswordTransformationMethod.getInstance());
		ivShowPasswordConfirm.setImageResource(passwordVisible ? R.drawable.btn_show_password_pre: R.drawable.btn_show_password);
		etPasswordConfirm.setTransformationMethod(passwordVisible? HideReturnsTransformationMethod.getInstance(): PasswordTransformationMethod.getInstance());
		etPasswordConfirm.setSelection(etPasswordConfirm.getText().toString().length());
		etPassword.setSelection(etPassword.getText().toString().length());
	}

	/**
	 * Skips a call the throttle flags as repeated and skips an unchanged SSID. Otherwise it fills
	 * both password fields from the stored entry for the SSID, or clears them and focuses the
	 * password field when none is stored.
	 */
	private void fillWifiInfo() {
		if (fillWifiThrottle.isRepeated()) {
			return;
		}
		Logger.info("setCurrentWifiInfo");
		String ssid = NetworkUtils.getCurrentSsid();
		// Refills only when the phone's network changed since the last fill, replacing what the
		// user typed with the current network and its stored password.
		if (TextUtils.equals(ssid, filledSsid)) {
			return;
		}
		filledSsid = ssid;
		etWifiName.setText(ssid);
		String pswd = ConfigPreferences.getInstance().getSecureString(ssid);
		if (!TextUtils.isEmpty(pswd)) {
			etPassword.setText(pswd);
			etPassword.setSelection(etPassword.getText().toString().length());
			etPasswordConfirm.setText(pswd);
			etPasswordConfirm.setSelection(etPasswordConfirm.getText().toString().length());
		} else {
			etPassword.setText("");
			etPasswordConfirm.setText("");
			etPassword.requestFocus();
		}
	}

}
