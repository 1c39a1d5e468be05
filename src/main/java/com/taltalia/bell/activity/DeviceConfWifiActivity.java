/*
 * Collects a Wi-Fi password for the SSID passed in the launching intent and sends it to a device,
 * along one of two paths picked by the "before" extra. When that extra is "ConfigActivity", the
 * credentials go straight to the device from the intent. Otherwise the screen runs a LAN search
 * for a device gid, with up to three rounds, a 10-second timer on each round and a Wi-Fi rebind
 * before the last one. It then sends the credentials to the found device, may reconnect the phone
 * to the target network, and polls the device channel state for up to 150 seconds before opening
 * the next screen. Search attempts, the found gid, the bind flag and the loading dialog are fields
 * shared by the callbacks, so the search, configure and wait steps must run in that order.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.common.WifiHelper;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.device2.DeviceClient;
import com.taltalia.bell.device2.PacketParsers;
import com.taltalia.bell.device2.PacketTypes;
import com.taltalia.bell.device2.ResultCallback;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.bell.view.LoadingDialog;
import com.taltalia.bell.view.ProhibitCopyEditText;
import com.taltalia.core.util.CountDownHelper;
import com.taltalia.core.util.Logger;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.SsidUtil;
import com.taltalia.core.util.TaskScheduler;

import glnk.client.OnLanSearchListener;
import glnk.client.indep.LanSearchIndep;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class DeviceConfWifiActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llMain;
    private TextView tvWifiName;
    private ProhibitCopyEditText etWifiPassword;
    private ProhibitCopyEditText etConfirmPassword;
    private ImageView ivShowPwd;
    private ImageView ivShowConfirmPwd;
    private Button btnNext;
    private ImageView ivBack;
    private ImageView ivDevConfigCancel;

    /**
     * SSID read from the "SSID" extra. It is shown in quotes, sent as the network name in the auth
     * packet, and used again for the later reconnect.
     */
    private String wifiName = null;
    private WifiHelper wifiHelper;
    /**
     * Network the phone must be on before a search. A null or empty value turns off the check in
     * checkTargetWifi, and showSwitchWifiDialog drops its first three characters when naming it.
     */
    private String targetSsid;
    private LoadingDialog loadingDialog;
    private LanSearchIndep lanSearch;
    /**
     * Gid from the latest onSearched callback. Each report overwrites it, so when several devices
     * answer, the last one wins.
     */
    private String foundGid = null;
    private boolean passwordVisible = false;
    private String beforePage = null;
    /**
     * Search round counter starting at 1. Rounds 1 and 2 lead to another round, 3 is the last, and
     * every final outcome resets it to 1.
     */
    private int searchAttempts = 1;
    /**
     * Set once waitForWifi has been requested, so cancelBindWifi still cancels that request when
     * the phone no longer reports a Wi-Fi connection.
     */
    private boolean bindPending = false;
    private DeviceBean deviceBean;
    /**
     * Timer of the current search round. It is replaced by every startDeviceSearch call and
     * disposed when a search finishes or the screen is destroyed.
     */
    private Disposable searchTimeout;
    /**
     * Kept so onDestroy can release a countdown that is still running.
     */
    private CountDownHelper onlineCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_config_wifi);
        // Views must be found first, because initData attaches listeners to them and initListeners
        // writes the SSID into tvWifiName.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        llMain = findViewById(R.id.ll_main);
        tvWifiName = findViewById(R.id.tv_wifi_name);
        etWifiPassword = findViewById(R.id.et_wifi_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        ivShowPwd = findViewById(R.id.iv_show_pwd);
        ivShowConfirmPwd = findViewById(R.id.iv_show_confirm_pwd);
        btnNext = findViewById(R.id.btn_next);
        ivBack = findViewById(R.id.iv_back);
        ivDevConfigCancel = findViewById(R.id.iv_dev_config_cancel);
        // The hint joins the two strings with one space between them.
        String key = getString(R.string.DM_Device_ConfirmPwd) + " " +
                getString(R.string.DM_Wi_Fi_Pwd);
        etConfirmPassword.setHint(key);
    }

    @Override
    protected void initData() {
        llMain.setOnClickListener(this);
        // Both fields start masked, which matches passwordVisible being false.
        etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ivShowPwd.setOnClickListener(this);
        ivShowConfirmPwd.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivDevConfigCancel.setOnClickListener(this);
        wifiHelper = new WifiHelper(getApplicationContext());
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        wifiName = intent.getStringExtra("SSID");
        beforePage = intent.getStringExtra("before");
        deviceBean = intent.getParcelableExtra("dev_info");
        Logger.debug("to be configured wifiName = " + wifiName);
        tvWifiName.setText("\"" + wifiName + "\"");
        targetSsid = intent.getStringExtra("intent_target_ssid");
        // Without a dev_info extra, a blank bean with user "admin" is used; the search path fills
        // its gid later.
        if (deviceBean == null) {
            deviceBean = new DeviceBean();
            deviceBean.setUserName("admin");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main:
                // Tapping the background hides the keyboard; a missing service is skipped.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
            case R.id.iv_show_pwd:
            // Both eye icons share one toggle, so the two fields always switch visibility
            // together.
            case R.id.iv_show_confirm_pwd:
                togglePasswordVisibility();
                break;
            case R.id.btn_next:
                String pwd = etWifiPassword.getText().toString();
                String conPwd = etConfirmPassword.getText().toString();
                // Mismatch is checked first. Two empty fields pass it and get the enter-password
                // toast, while one empty and one filled field get the mismatch toast.
                if (!pwd.equals(conPwd)) {
                    showToastById(R.string.DM_Device_OldPwd_Error);
                } else if (TextUtils.isEmpty(pwd)) {
                    showToastById(R.string.DM_Input_Pwd);
                } else {
                    submitWifiConfig();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_dev_config_cancel:
                startActivity(new Intent(this, MainTabActivity.class));
                break;
            default:
                break;
        }
    }

    private void togglePasswordVisibility() {
        // Flips one shared flag and sets the same transformation and icon on both fields, so they
        // cannot get out of step.
        if (passwordVisible) {
            passwordVisible = false;
            etWifiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivShowPwd.setImageResource(R.drawable.btn_show_password_big);
            ivShowConfirmPwd.setImageResource(R.drawable.btn_show_password_big);
        } else {
            passwordVisible = true;
            etWifiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivShowPwd.setImageResource(R.drawable.btn_show_password_big_selected);
            ivShowConfirmPwd.setImageResource(R.drawable.btn_show_password_big_selected);
        }
        // Moves the cursor to the end of each field after the transformation changes.
        etWifiPassword.setSelection(etWifiPassword.getText().length());
        etConfirmPassword.setSelection(etConfirmPassword.getText().length());
    }

    /**
     * Runs one LAN search round alongside a 10-second timer. Whichever of onSearchFinish or the
     * timer acts first uses searchAttempts to pick the next step. Each round calls showProgress;
     * the final result is onSuccess with the gid or hideProgress.
     */
    private void startDeviceSearch(final ViewCallback callback) {
        Logger.info("搜索设备开始");
        callback.showProgress();
        lanSearch = new LanSearchIndep(this, new OnLanSearchListener() {
            @Override
            public void onSearched(String gid, String addr) {
                foundGid = gid;
            }

            @Override
            public void onSearched2(String gid, String devName) {

            }

            @Override
            public void onSearchFinish() {
                // Disposing the timer stops it from starting a second round for a search that has
                // already finished.
                searchTimeout.dispose();
                stopDeviceSearch();
                // Null and empty both count as "no device found".
                if (TextUtils.isEmpty(foundGid)) {
                    Logger.info("搜索设备结果为空");
                    // Retry once, then rebind to the device's Wi-Fi before a last attempt
                    if (searchAttempts < 2) {
                        searchAttempts++;
                        startDeviceSearch(callback);
                    } else if (searchAttempts == 2) {
                        searchAttempts++;
                        // A result code of 0 resumes searching on the SDK executor. Any other code
                        // asks the user to switch Wi-Fi and ends the progress.
                        SsidUtil.getInstance().waitForWifi(currentActivity, code -> {
                            bindPending = true;
                            Logger.info("code = " + code);
                            if (code == 0) {
                                SdkManager.getInstance().execute(() -> startDeviceSearch(callback));
                            } else {
                                showSwitchWifiDialog();
                                callback.hideProgress();
                            }
                        });
                    } else {
                        searchAttempts = 1;
                        // The result is posted to the UI thread before the callback touches
                        // dialogs.
                        runOnUiThread(() -> onSearchFailed(callback));
                    }
                } else {
                    searchAttempts = 1;
                    runOnUiThread(() -> onSearchSuccess(callback));
                }
            }

            private void onSearchSuccess(ViewCallback callback) {
                Logger.info("搜索设备成功");
                callback.onSuccess(foundGid);
            }

            private static void onSearchFailed(ViewCallback callback) {
                Logger.info("搜索设备失败");
                callback.hideProgress();
            }
        });
        // The search starts before the timer is subscribed, so the timer covers the whole round.
        lanSearch.start();
        // Search timeout, retried the same way as an empty search result
        Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Stored so that onSearchFinish and onDestroy can cancel this round's
                        // timer.
                        searchTimeout = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        Logger.info("搜索超时");
                        // The timed-out search is stopped and released before the next round is
                        // chosen.
                        stopDeviceSearch();
                        if (searchAttempts < 2) {
                            searchAttempts++;
                            // Only this first retry branch calls onFinish before starting again.
                            callback.onFinish();
                            startDeviceSearch(callback);
                        } else if (searchAttempts == 2) {
                            searchAttempts++;
                            // On this path the flag is set before the bind request. On the finish
                            // path it is set inside the result callback.
                            bindPending = true;
                            SsidUtil.getInstance().waitForWifi(currentActivity, code -> {
                                if (code == 0) {
                                    SdkManager.getInstance().execute(() -> startDeviceSearch(callback));
                                } else {
                                    showSwitchWifiDialog();
                                    callback.hideProgress();
                                }
                            });
                        } else {
                            searchAttempts = 1;
                            Logger.info("搜索设备超时-失败");
                            callback.hideProgress();
                        }
                    }


                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The null guard and reset make repeated calls from finish, timeout and onDestroy do nothing
     * after the first.
     */
    private void stopDeviceSearch() {
        if (lanSearch != null) {
            lanSearch.stop();
            lanSearch.release();
            lanSearch = null;
        }
    }

    /**
     * Builds an auth packet from the SSID and password and sends it to the device model. Only a
     * parsed response with isOk reaches onSuccess. A not-ok response, a parse failure or onFail
     * all end in hideProgress. A null bean also gets hideProgress, without any showProgress.
     */
    private void configureWifi(DeviceBean deviceBean, String wifiName, String wifiPwd, final ViewCallback callback) {
        if (deviceBean == null) {
            callback.hideProgress();
            return;
        }
        callback.showProgress();
        PacketTypes.AuthPacket authPacket = new PacketTypes.AuthPacket(wifiName, wifiPwd);
        DeviceClient.connect(deviceBean.toDeviceModel(), authPacket.toBytes(), new ResultCallback() {
            @Override
            public void onSuccess(int opcode, Object result) {
                Logger.info("config wifi result : " + result);
                try {
                    // Casting or parsing errors are caught below and treated as a failure.
                    PacketParsers.SimpleResponse response = new PacketParsers.SimpleResponse((byte[]) result);
                    if (response.isOk()) {
                        callback.onSuccess(null);
                    } else {
                        callback.hideProgress();
                    }
                } catch (Exception e) {
                    Logger.logThrowable(e);
                    callback.hideProgress();
                }
            }

            @Override
            public void onFail(int error) {
                Logger.info("config wifi fail : " + error);
                callback.hideProgress();
            }
        });
    }

    private void submitWifiConfig() {
        if ("ConfigActivity".equals(beforePage)) {
            // Every failure path of configureWifi ends in hideProgress, so overriding it gives
            // each failure the same toast.
            configureWifi(deviceBean, wifiName, etWifiPassword.getText().toString(), new ProgressDialogCallback(this) {

                @Override
                public void hideProgress() {
                    super.hideProgress();
                    showToastById(R.string.DM_Configuration_Fail);
                }

                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    showError(R.string.DM_Configuration_Success);
                    Intent intent = new Intent(DeviceConfWifiActivity.this, ConfigActivity.class);
                    // REORDER_TO_FRONT brings an existing ConfigActivity in the task forward
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });
        } else {
            // The network check runs before the loading dialog, so a wrong network leaves only the
            // switch dialog on screen.
            if (!checkTargetWifi()) {
                return;
            }
            showLoading();
            // A device found by an earlier submission must not count for this one
            foundGid = null;
            startDeviceSearch(new ProgressDialogCallback() {
                @Override
                public void hideProgress() {
                    // Reached on any final search failure. It cancels a pending bind and closes
                    // the loading dialog before showing the toast.
                    super.hideProgress();
                    cancelBindWifi();
                    hideLoading();
                    showToastById(R.string.DM_Configuration_Fail);
                }

                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    // The bean takes the found gid here, because addDevice and waitDeviceOnline
                    // read it from the bean.
                    deviceBean.setGid(foundGid);
                    String currentSsid = WifiHelper.normalizeSsid(wifiHelper.getWifiInfo().getSSID());
                    // Still connected to the device's own "UID<gid>" hotspot means an old device
                    boolean isNewDevice = !("UID" + foundGid).equalsIgnoreCase(currentSsid);
                    Logger.info("Device type = " + (isNewDevice ? "new" : "old"));
                    // Picks the password by device type. For gid "ABC1" while on SSID "uidabc1",
                    // the case-insensitive match makes isNewDevice false, so defaultPasswords[0]
                    // is used.
                    deviceBean.setPassword(isNewDevice ? AppConstants.defaultPasswords[1] : AppConstants.defaultPasswords[0]);
                    // Adding the device runs on the SDK executor, off the UI thread.
                    SdkManager.getInstance().execute(() -> addDeviceOnline(isNewDevice));
                }

                private void addDeviceOnline(boolean isNewDevice) {
                    addDevice(isNewDevice);
                }
            });
        }
    }

    /**
     * Registers the found gid with SdkManager, then sends the credentials to that device. Success
     * cancels the bind, may reconnect the phone, and starts the online wait.
     */
    private void addDevice(final boolean isNewDevice) {
        SdkManager.getInstance().addGid(deviceBean.getGid());
        configureWifi(deviceBean, wifiName, etWifiPassword.getText().toString(), new ProgressDialogCallback() {

            @Override
            public void hideProgress() {
                super.hideProgress();
                cancelBindWifi();
                // This failure shows a server-connection toast, unlike the search failure toast.
                showToastById(R.string.DM_Login_ConnectServer_Error);
                hideLoading();
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                cancelBindWifi();
                // Reconnecting starts before the wait, so the phone can rejoin the network while
                // the countdown polls.
                DeviceConfWifiActivity.this.switchWifi();
                DeviceConfWifiActivity.this.waitDeviceOnline(new ProgressDialogCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The device came online: the next screen gets the gid and the device
                        // type, and this screen closes.
                        hideLoading();
                        Intent intent = new Intent(DeviceConfWifiActivity.this, AfterWifiConfigDeviceAddActivity.class);
                        intent.putExtra("GID", foundGid);
                        intent.putExtra("intent_is_new_device", isNewDevice);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void hideProgress() {
                        // The countdown ran out: the offline message is shown and the introduction
                        // screen opens with deviceTypes[1].
                        hideLoading();
                        showErrorById(R.string.key_device_add_device_offline);
                        Intent intent = new Intent(DeviceConfWifiActivity.this, DevConfigIntroduceActivity.class);
                        intent.putExtra("device_type", AppConstants.deviceTypes[1]);
                        startActivity(intent);
                        finish();
                    }
                });
            }

        });
    }

    /**
     * Compares the normalized current SSID with targetSsid using case-sensitive equals. A null or
     * empty target always passes.
     */
    private boolean checkTargetWifi() {
        String ssid = WifiHelper.normalizeSsid(wifiHelper.getWifiInfo().getSSID());
        Logger.info("target ssid = " + targetSsid + " current = " + ssid);
        if (!TextUtils.isEmpty(targetSsid) && !ssid.equals(targetSsid)) {
            showSwitchWifiDialog();
            return false;
        }
        return true;
    }

    private void showSwitchWifiDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageText(getString(R.string.DM_WiFi_PromptInfo) +
                (targetSsid == null || targetSsid.length() < 3 ? "" : targetSsid.substring(3, targetSsid.length())));
        dialog.setPositiveButton(getString(R.string.CL_OK),
                () -> openWifiSettings(dialog));
        dialog.setNegativeButton(getString(R.string.CL_Cancel), dialog::dismiss);
        dialog.show();
    }

    private void openWifiSettings(CustomDialog dialog) {
        dialog.dismiss();
        // Any exception from opening the Wi-Fi settings screen is logged instead of crashing the
        // activity.
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * Counts down 150 seconds and reports through the callback. onTick updates the dialog text,
     * registers the gid again at 130, and from 125 down polls the channel state. State 2 or 3 ends
     * with onSuccess; reaching the end ends with hideProgress. For example, ticks 150 to 126 only
     * update the text, and the first poll happens at 125.
     */
    private void waitDeviceOnline(ViewCallback callback) {
        final CountDownHelper countDown = new CountDownHelper();
        // The field lets onDestroy release this countdown, while the local lets the tick code
        // release it.
        onlineCountDown = countDown;
        countDown.setTotalSeconds(150);
        countDown.setListener(new CountDownHelper.CountdownListener() {
            @Override
            public void onTick(int secondsLeft) {
                // Dialog updates happen only while the loading dialog is showing; the polling
                // below runs either way.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setInfo(getString(R.string.key_device_add_wait_device_online) + secondsLeft);
                    // Below 110 seconds, every third second runs a connectivity check, and the
                    // network-error line is shown only when the check reports no connection.
                    if (secondsLeft < 110 && secondsLeft % 3 == 0) {
                        loadingDialog.setSubInfo(getString(R.string.OT_Net_error));
                        NetworkUtils.checkConnectivity(
                                "https://lbs.server.example/pda_more_api.php",
                                3,
                                new NetworkUtils.AvailabilityCallback() {
                                    @Override
                                    public void isAvailable(boolean isAvailable) {
                                        if (loadingDialog != null) {
                                            loadingDialog.setShowSubInfo(!isAvailable);
                                        }
                                    }
                                });
                    }

                }
                // Registers the gid with SdkManager a second time, 20 seconds into the wait.
                if (secondsLeft == 130) {
                    SdkManager.getInstance().addGid(deviceBean.getGid());
                }
                if (secondsLeft > 125) {
                    return;
                }
                int state = DeviceState.getChannelState(deviceBean.getGid());
                Logger.info("device state:" + state);
                // States 2 and 3 both count as online. The countdown is released before success is
                // reported.
                if (state == 2 || state == 3) {
                    countDown.release();
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFinish() {
                callback.hideProgress();
            }
        });
        countDown.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the LAN search, its timeout and the wait for the device
        stopDeviceSearch();
        if (searchTimeout != null) {
            searchTimeout.dispose();
        }
        if (onlineCountDown != null) {
            onlineCountDown.release();
        }
    }

    /**
     * The dialog is created lazily, cannot be cancelled, and shows the info line the countdown
     * fills.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setShowInfo(true);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            // Clearing the field makes showLoading build a new dialog next time. It also
            // lets the countdown see that no dialog is showing.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void cancelBindWifi() {
        Logger.info("cancelBindWifi");
        // Cancels only when a bind was requested or Wi-Fi is connected, then clears the flag so a
        // later call does nothing.
        if (bindPending || AppUtils.isWifiConnected(this)) {
            SsidUtil.getInstance().cancelRequest(this);
            bindPending = false;
        }
    }

    private void switchWifi() {
        // Skips the reconnect when Wi-Fi is already connected. Otherwise it connects to the target
        // SSID after TaskScheduler's delay of 3.
        if (AppUtils.isWifiConnected(this)) return;
        Logger.info("开始切换WIFI到目标路由器上");
        TaskScheduler.delay(3, () -> switchToTargetWifi());
    }

    private void switchToTargetWifi() {
        // Uses the confirm field, which holds the same text as the password field because the
        // submit check required them to match.
        SsidUtil.getInstance().connect(currentActivity, wifiName, etConfirmPassword.getText().toString(), true, new SsidUtil.ConnectListener() {
            @Override
            public void onSuccess() {
                Logger.info("切换到目标WIFI成功");
            }

            @Override
            public void onFailure(int code) {
                Logger.info("切换到目标WIFI失败: " + code);
            }
        });
    }

}
