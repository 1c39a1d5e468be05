/*
 * Waits until the phone is on Wi-Fi, with a loading animation, and then forwards to the next
 * device setup step. onResume has three cases. If Wi-Fi is already connected it forwards at once.
 * If Wi-Fi can't be enabled it hands off to HandleConnectWifiActivity. Otherwise it registers a
 * receiver that waits for a connected broadcast. StateHandler does the UI work: message 0 starts
 * the animation, and message 1 stops it, drops the receiver and starts DevConfigActivity or
 * DAWifiEditActivity depending on the extras received.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.DeviceAddInfo;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.core.util.Logger;

import java.lang.ref.WeakReference;

// AutoConnectWifiActivity 实现自动连接 Wi-Fi 页面
public class AutoConnectWifiActivity extends BaseActivity implements View.OnClickListener {
	private ImageView loadingIcon;
	/**
	 * Set in initListeners; StateHandler messages rely on it being non-null, which holds because
	 * onResume runs after onCreate.
	 */
	private Animatable loadingAnimation;
	private ImageView backIcon;
	private ImageView cancelIcon;
	private WifiStateReceiver wifiReceiver;
	/**
	 * Built on the main thread during construction, so its messages run there. It reaches the
	 * activity only through a weak reference, so queued messages don't keep a destroyed activity
	 * alive.
	 */
	StateHandler stateHandler = new StateHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_connect_wifi);
		initViews();
		initData();
		initListeners();
		handleEvent(getResources().getString(R.string.DM_Device_Config), 0);
    }
    private void registerWifiReceiver() {
		Logger.info("initReceiver");
		// Dropping any existing receiver first stops repeated onResume calls from stacking
		// receivers.
		unregisterWifiReceiver();
		wifiReceiver = new WifiStateReceiver();
		IntentFilter intentFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, intentFilter);
	}

		/**
	 * 初始化 Views
	 */
	@Override
	protected void initViews() {
		backIcon = findViewById(R.id.iv_back);
		cancelIcon = findViewById(R.id.iv_config_device_cancel);
		loadingIcon = findViewById(R.id.lvAnimLoading);
	}

	@Override
	protected void initData() {
		backIcon.setOnClickListener(this);
		cancelIcon.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		loadingIcon.setImageResource(R.drawable.wifi_connect_loading);
		// The drawable must implement Animatable, or this cast throws.
		loadingAnimation = (Animatable) loadingIcon.getDrawable();
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();
	}

    private void unregisterWifiReceiver() {
		if (wifiReceiver != null) {
			Logger.info("unregister Receiver");
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queued, so the animation starts after onResume returns.
        stateHandler.sendEmptyMessage(0);
        Logger.error("toggleWiFi");
        if (!AppUtils.isWifiConnected(this)) {
            if (!AppUtils.setWifiEnabled(this, true)) {
                Intent intent = new Intent(this, HandleConnectWifiActivity.class);
                // Passes on the 5 GHz exclusion flag, which defaults to true.
                intent.putExtra("intent_need_exclude_5g_wifi",
                        getIntent().getBooleanExtra("intent_need_exclude_5g_wifi", true));
                startActivity(intent);
                finish();
            } else {
                registerWifiReceiver();
            }
        } else {
			// Already connected, so no receiver is registered and message 1 forwards straight
			// away.
			stateHandler.sendEmptyMessage(1);
		}
    }

    @Override
	protected void onStop() {
        super.onStop();
		// Paired with registration in onResume, so the receiver lives only while the screen is in
		// front.
		unregisterWifiReceiver();
    }

	class WifiStateReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Logger.info("wifi info : " + wifiInfo.toString());
				// Only a broadcast saying Wi-Fi is connected sends message 1; the sticky one that
				// registering delivers may still say disconnected.
				if (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI && wifiInfo.isConnected()) {
					stateHandler.sendEmptyMessage(1);
				}
			}
		}
	}
	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Cancelling the setup returns to the main tab and closes this screen.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    //InnerClass
    private static class StateHandler extends Handler {
        private final WeakReference<AutoConnectWifiActivity> activityRef;

        private StateHandler(AutoConnectWifiActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AutoConnectWifiActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        activity.loadingAnimation.start();
                        break;
                    case 1:
                        // Unregistering first stops later broadcasts from queuing another message
                        // 1.
                        activity.unregisterWifiReceiver();
                        activity.loadingAnimation.stop();
                        Intent intent = new Intent();
                        Bundle extras = activity.getIntent().getExtras();
                        String deviceType = activity.getIntent().getStringExtra("device_type");
                        // A non-empty device_type takes precedence and leads to DevConfigActivity
                        // with the type, 5 GHz flag and GID. Only without it is device_add_info
                        // passed to DAWifiEditActivity.
                        if (!TextUtils.isEmpty(deviceType)) {
                            intent.setClass(activity, DevConfigActivity.class);
                            intent.putExtra("device_type", deviceType);
                            intent.putExtra("intent_need_exclude_5g_wifi",
                                    activity.getIntent().getBooleanExtra("intent_need_exclude_5g_wifi", true));
                            intent.putExtra("GID", activity.getIntent().getStringExtra("GID"));
                        } else if (extras != null) {
                            DeviceAddInfo info = extras.getParcelable("device_add_info");
                            intent.setClass(activity, DAWifiEditActivity.class);
                            intent.putExtra("device_add_info", info);
                        }
                        activity.startActivity(intent);
                        // Finished so that back from the next screen skips this waiting screen.
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
