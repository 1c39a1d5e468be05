/*
 * Collects the details for a device that has just been set up over Wi-Fi and registers it. The GID
 * and password are pre-filled and locked. The user enters a name and picks a channel count from a
 * bottom dialog. submitDevice builds a DeviceBean from the fields and hands it to
 * DeviceManager.addDevice. On success it records the GID as the current device and opens
 * MainTabActivity; cancel and back open that tab too. channelIndex is 1-based, while channelArr
 * and the dialog's list positions are 0-based, so every crossing adds or subtracts 1.
 */
package com.taltalia.bell.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.SelectableListAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.view.ProhibitCopyEditText;
import com.taltalia.core.util.Logger;

import java.util.HashMap;

public class AfterWifiConfigDeviceAddActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView channelIcon;
	private ImageView showPwdIcon;
	private Button confirmButton;	// 确认绑定按钮
	private Dialog channelDialog;
	private TextView channelText;
	private ProhibitCopyEditText passwordEdit;
	private EditText usernameEdit;
	private EditText gidEdit;
	private EditText nameEdit;
	private TextView usernameLabel;
	private ImageView cancelIcon;

	private DeviceBean deviceBean;
	private boolean isPasswordShow;
	private HashMap<String, Integer> channelsMap;
	/**
	 * Also the channel count sent on submit; it stays between 1 and channelArr.length because it
	 * is only set from a list position plus 1.
	 */
	private int channelIndex; // 当前选中位置
	private int[] channelArr;
	private DeviceAddInfo info;
	private boolean isVoiceSetDevice;

	public AfterWifiConfigDeviceAddActivity() {
		channelsMap = new HashMap<String, Integer>();
		// Starts at 1, so the first channel icon is shown and one channel is submitted if the user
		// never opens the dialog.
		channelIndex = 1;
		channelArr = AppConstants.channelIcons;
		deviceBean = null;
		isPasswordShow = false;
		info = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the name field takes
		// focus later.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_add_after_config_wifi);
		initViews();
		initData();
		initListeners();
	}

	@Override
	protected void initViews() {
		nameEdit = findViewById(R.id.et_dev_name);
		gidEdit = findViewById(R.id.et_GID);
		// Read-only for the user; the GID comes only from extras or from a result returned to
		// onActivityResult.
		gidEdit.setEnabled(false);
		usernameEdit = findViewById(R.id.et_dev_username);
		passwordEdit = findViewById(R.id.et_dev_userpwd);

		channelText = findViewById(R.id.tv_dev_channel);
		channelIcon = findViewById(R.id.iv_channels);
		showPwdIcon = findViewById(R.id.iv_show_pwd);
		confirmButton = findViewById(R.id.btn_confirm);
		cancelIcon = findViewById(R.id.iv_config_device_cancel);
		usernameLabel = findViewById(R.id.tv_dev_username);
		// Caps the password at 32 characters, even when it is set in code.
		passwordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
	}

	@Override
	protected void initData() {
		confirmButton.setOnClickListener(this);
		cancelIcon.setOnClickListener(this);
		channelIcon.setOnClickListener(this);
		showPwdIcon.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		// With the default channelIndex of 1 this shows channelArr[0].
		channelIcon.setImageResource(channelArr[channelIndex - 1]);
		// New devices get defaultPasswords[1] and others get defaultPasswords[0]. A stored device
		// found below overrides either one.
		Boolean isAddNewDev = getIntent().getBooleanExtra("intent_is_new_device", false);
		if (isAddNewDev) {
			passwordEdit.setText(AppConstants.defaultPasswords[1]);
		} else {
			passwordEdit.setText(AppConstants.defaultPasswords[0]);
		}
		// Disabled so the password can't be edited, but the eye icon can still reveal it.
		passwordEdit.setEnabled(false);
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		Intent intent = getIntent();
		String _id = intent.getStringExtra("_id");
		// A non-blank _id loads the saved device through findDevice with type 1 and copies its
		// GID, user name and password into the fields.
		if ((_id != null) && (!"".equals(_id.trim()))) {
			deviceBean = DeviceManager.getInstance().findDevice(
					AfterWifiConfigDeviceAddActivity.this, _id, 1);
			gidEdit.setText(deviceBean.getGid());
			usernameEdit.setText(deviceBean.getUserName());
			passwordEdit.setText(deviceBean.getPassword());
		}
		// A GID extra wins over the GID from _id. device_add_info is read only when no GID extra
		// exists, and then its uid fills the field.
		String gid = intent.getStringExtra("GID");
		if (gid != null) {
			gidEdit.setText(gid);
		} else {
			info = getIntent().getParcelableExtra("device_add_info");
			if (info != null) {
				gidEdit.setText(info.getUid());
			}
		}
		isVoiceSetDevice = getIntent().getBooleanExtra("is_voice_set_device", false);
		// The user name row is hidden; submitDevice sends "admin" whatever the field holds.
		usernameEdit.setVisibility(View.GONE);
		usernameLabel.setVisibility(View.GONE);
		nameEdit.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_config_device_cancel:
				openMainTab();
				break;
			case R.id.iv_channels:
				// Passes the 0-based position of the current channel so the dialog can mark it as
				// selected.
				showChannelDialog(getString(R.string.DM_Device_Channel), (this.channelIndex - 1));
				break;
			case R.id.iv_show_pwd:
				togglePasswordVisibility();
				break;
			case R.id.btn_confirm:
				submitDevice();
				break;
			default:
				break;
		}
	}

	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Builds a new bottom-anchored, full-width dialog each time it is called. The close text and
	 * list item clicks dismiss it through the channelDialog field. That field is assigned before
	 * show(), so it is set by the time the user can tap.
	 */
	private void showChannelDialog(String title, int selectedIndex) {
		LinearLayout dialogLayout = (LinearLayout) getInflater().inflate(
				R.layout.adddev_dialog, null);
		ListView channelList = dialogLayout.findViewById(R.id.lv_adddev);
		TextView closeButton = dialogLayout.findViewById(R.id.tv_adddev);
		TextView dialogTitle = dialogLayout.findViewById(R.id.tv_dialog_title);
		dialogTitle.setText(title);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				channelDialog.dismiss();
			}
		});
		setupChannelList(channelList, selectedIndex);
		channelDialog = new Dialog(this, R.style.CustomDialogTheme);
		channelDialog.setContentView(dialogLayout);
		Window window = channelDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
	// 此处可以设置dialog显示的位置
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		channelDialog.show();
	}

	private void setupChannelList(ListView listView, int selectedIndex) {
		final SelectableListAdapter adapter = new SelectableListAdapter(this, channelArr, selectedIndex);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Picking position 2, for example, shows channelArr[2] and sets channelIndex to 3.
				adapter.selectedPosition = position;
				adapter.notifyDataSetChanged();
				channelDialog.dismiss();
				channelIcon.setImageResource(channelArr[position]);
				channelIndex = (position + 1);
				Logger.info("onItemClick() = " + channelIndex);
			}
		});
	}

	private void openMainTab() {
		startActivity(new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class));
	}

	private void togglePasswordVisibility() {
		if (isPasswordShow) {
			isPasswordShow = false;
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			showPwdIcon.setImageResource(R.drawable.btn_show_password_big);
		} else {
			isPasswordShow = true;
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			showPwdIcon.setImageResource(R.drawable.btn_show_password_big_selected);
		}
		// Changing the transformation method moves the cursor, so it is put back at the end of the
		// text.
		passwordEdit.setSelection(passwordEdit.getText().length());
	}

	private void submitDevice() {
		// Final because the success callback stores it after the request finishes.
		final String gid = gidEdit.getText().toString();
		String userName = usernameEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		String name = nameEdit.getText().toString();
		DeviceBean deviceBean = new DeviceBean();
		deviceBean.setDeviceName(name);
		deviceBean.setGid(gid);
		deviceBean.setUserName(userName);
		deviceBean.setPassword(pwd);
		// The 1-based channelIndex is sent as the channel count; type 3 and the "1"/"0" voice flag
		// complete the bean.
		deviceBean.setChannelCount(channelIndex);
		deviceBean.setType(3);
		deviceBean.setVoiceSet(isVoiceSetDevice ? "1" : "0");
		// Replaces the user name read from the hidden field, so "admin" is always sent.
		deviceBean.setUserName("admin");
		DeviceManager.getInstance().addDevice(this, deviceBean, new ProgressDialogCallback(this) {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				// Marks the new device as the current one before the main tab opens.
				DeviceState.curDeviceSn = gid;
				setResult(RESULT_OK);
				startActivity(new Intent(AfterWifiConfigDeviceAddActivity.this, MainTabActivity.class));
			}

			@Override
			public void onFailure(Object obj) {
				super.onFailure(obj);
				// The failure object is shown to the user as its string form.
				showToast(String.valueOf(obj));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. A RESULT_OK reply must carry extras with a "result"
		// string, which replaces the GID.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String gid = bundle.getString("result");
			gidEdit.setText(gid);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		openMainTab();
	}
}
