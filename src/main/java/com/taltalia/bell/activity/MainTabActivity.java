/*
 * Hosts the main screen: a content area that swaps between four fragments, driven by four tab
 * icons. initViews creates one instance of each fragment and finds the icons, initData attaches
 * click handling, and initListeners shows the device list and starts the update check, push reset
 * and clipboard-share setup. Each tab click resets every icon, swaps in that tab's fragment if it
 * is not already added, and highlights its icon. onResume sets up push for a device whose serial
 * was left in DeviceState.curDeviceSn, then reads a shared device from the clipboard.
 */
package com.taltalia.bell.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.fragment.AboutFragment;
import com.taltalia.bell.fragment.DeviceListFragment;
import com.taltalia.bell.fragment.DialInfoFragment;
import com.taltalia.bell.fragment.FileFragment;
import com.taltalia.bell.push.PushManager;
import com.taltalia.bell.share.DeviceShareClipboard;
import com.taltalia.bell.utils.AppUpdateChecker;
import com.taltalia.core.util.Logger;
import com.taltalia.bell.utils.AppUtils;

public class MainTabActivity extends BaseActivity implements View.OnClickListener {
    private OnContentShowCompletedListener contentShownListener;
    private long lastBackPressTime = 0;
    private AlertDialog progressDialog2;
    private LinearLayout tabMenu;
    /**
     * Created once in initViews and re-added on each switch; the null checks in onClick only
     * rebuild one that was cleared.
     */
    private Fragment deviceFragment, callLogFragment, settingFragment,fileFragment;
    private ImageView deviceTab, callLogTab, fileTab, settingTab;
    private EditText searchInput;
    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
        setContentView(R.layout.activity_main);
        // initData and initListeners use the views and fragments found by initViews, so this order
        // is needed.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        callLogFragment = new DialInfoFragment();
        fileFragment = new FileFragment();
        settingFragment = new AboutFragment();
        deviceFragment = new DeviceListFragment();

        tabMenu = findViewById(R.id.tab_menu);
        deviceTab = findViewById(R.id.iv_device);
        callLogTab = findViewById(R.id.iv_callLog);
        fileTab = findViewById(R.id.iv_file);
        settingTab = findViewById(R.id.iv_setting_main);
        searchInput = findViewById(R.id.et_test);
    }

    @Override
    protected void initData() {
        deviceTab.setOnClickListener(this);
        callLogTab.setOnClickListener(this);
        fileTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The device tab is the starting content, so it is swapped in and highlighted without a
        // click.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFragment).commit();
        deviceTab.setImageResource(R.drawable.btn_device_select);
        deviceTab.setBackgroundResource(R.color.app_sub_color);
        AppUpdateChecker.getInstance().checkAppVersion(this);
        PushManager.getInstance().resetPushState(this);
        DeviceShareClipboard.getInstance().init(BellApplication.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Every icon returns to its normal image and selector first, so only the clicked tab ends
        // up highlighted.
        resetTabs();
        switch (v.getId()) {
            case R.id.iv_device:
                if (deviceFragment == null) deviceFragment = new DeviceListFragment();
                // isAdded skips the transaction when this fragment is already the content, e.g.
                // tapping the device tab right after start.
                if (!deviceFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, deviceFragment).commit();
                }
                deviceTab.setImageResource(R.drawable.btn_device_select);
                deviceTab.setBackgroundResource(R.color.app_sub_color);
                break;
            case R.id.iv_callLog:
                if (callLogFragment == null) callLogFragment = new DialInfoFragment();
                if (!callLogFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, callLogFragment).commit();
                }
                callLogTab.setImageResource(R.drawable.btn_calllog_select);
                callLogTab.setBackgroundResource(R.color.app_sub_color);
                break;
            case R.id.iv_file:
                if (fileFragment == null) fileFragment = new FileFragment();
                if (!fileFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fileFragment).commit();
                }
                fileTab.setImageResource(R.drawable.btn_photo_select);
                fileTab.setBackgroundResource(R.color.app_sub_color);
                break;
            case R.id.iv_setting_main:
                if (settingFragment == null) settingFragment = new AboutFragment();
                if (!settingFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_content, settingFragment).commit();
                }
                settingTab.setImageResource(R.drawable.btn_set_select);
                settingTab.setBackgroundResource(R.color.app_sub_color);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so the tabs are
        // unchanged when the app returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnContentShowCompletedListener(OnContentShowCompletedListener contentShownListener){
        this.contentShownListener = contentShownListener;
    }

    public interface OnContentShowCompletedListener{

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("onDestroy()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("onStop");
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("onStart");

    }

    private void resetTabs() {
        deviceTab.setImageResource(R.drawable.btn_device);
        deviceTab.setBackgroundResource(R.drawable.selector_bg_sub);
        callLogTab.setImageResource(R.drawable.btn_calllog);
        callLogTab.setBackgroundResource(R.drawable.selector_bg_sub);
        fileTab.setImageResource(R.drawable.btn_photo_n);
        fileTab.setBackgroundResource(R.drawable.selector_bg_sub);
        settingTab.setImageResource(R.drawable.btn_set);
        settingTab.setBackgroundResource(R.drawable.selector_bg_sub);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The serial is used once: it is cleared whether or not the device is found, so push setup
        // does not repeat on later resumes; when no device is found, the early return also skips
        // the clipboard step for this resume.
        if (!TextUtils.isEmpty(DeviceState.curDeviceSn)) {
            DeviceBean bean = DeviceManager.getInstance().findDevice(this, DeviceState.curDeviceSn, 2);
            if (bean != null) {
                PushManager.getInstance().initPushForDevice(MainTabActivity.this, bean, MainTabActivity.this::showPushResult);
            }else{
                Logger.info("device is null!");
                DeviceState.curDeviceSn = null;
                return;
            }
            DeviceState.curDeviceSn = null;
        }
        // With a network, the search input takes focus without showing the keyboard and the
        // clipboard read is posted to run after that; without a network the clipboard is read at
        // once.
        if (AppUtils.isNetworkAvailable(this)) {
            searchInput.setShowSoftInputOnFocus(false);
            searchInput.requestFocus();
            searchInput.post(this::clearSearchFocus);
        }else{
            DeviceShareClipboard.getInstance().shareFromClipboard(this.currentActivity);
        }
    }

    /**
     * Result callback of initPushForDevice: a success or failure toast.
     */
    private void showPushResult(boolean success) {
        showToastById(success ? R.string.DM_OpenPush_Success : R.string.DM_OpenPush_Fail);
    }

    private void clearSearchFocus(){
        // Runs before focus is cleared, so the clipboard is read while the search input still
        // holds focus.
        DeviceShareClipboard.getInstance().shareFromClipboard(this.currentActivity);
        searchInput.clearFocus();
        hideKeyboard();
    }
}
