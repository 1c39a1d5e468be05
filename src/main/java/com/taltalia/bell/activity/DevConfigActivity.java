/*
 * Lists Wi-Fi networks found by a device scan and tries to join the one the user taps, then opens
 * WifiInfoActivity once the phone is on that network. A tap runs onItemClick, then connectWifi,
 * then connectWithCallback, whose worker thread either asks SsidUtil to join the SSID or, if
 * already on it, posts checkConnectResult to the main thread. The check can also be reached from a
 * no-network timer, the network-state receiver and the progress callback, and resultHandled lets
 * only the first call act per attempt. The scan and the receiver run from onStart, and onStop
 * undoes both.
 */
package com.taltalia.bell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.extel.extelconnect.R;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.SsidUtil;
import com.taltalia.bell.adapter.WifiScanAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.callback.ViewCallbackHandler;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.common.WifiHelper;
import com.taltalia.bell.common.WifiHelper.WifiCipher;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.CachedExecutor;
import com.taltalia.bell.utils.HandlerUtils;
import com.taltalia.bell.view.CustomDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DevConfigActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the list outlives this activity and is shared by every instance; item positions
     * from the ListView index into it, and onScanResults replaces it with each scan's list.
     */
    public static List<ScanResult> scanResults = new ArrayList<>();
    /**
     * SSID of the network picked for the current attempt, taken from the ScanResult and compared
     * with AppUtils.trimSsid of the connected SSID.
     */
    private String targetSsid;
    private ImageView backButton, cancelButton;
    private ListView deviceListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CompositeDisposable disposables = new CompositeDisposable();

    private WifiHelper wifiHelper;
    private DeviceBean deviceBean;
    /**
     * Value of the "GID" extra, passed to the scan and to SsidUtil.connect.
     */
    private String gid;
    private boolean needPassword;
    /**
     * Last connection info read by the Wi-Fi receiver; the success checks in connectWifi,
     * connectWithCallback and checkConnectResult read this field rather than querying WifiManager,
     * so it is only as fresh as the latest broadcast.
     */
    private WifiInfo wifiInfo;
    private WifiHelper.WifiCipher cipherType;
    /**
     * Progress dialog for connect attempts: connectWifi shows it, and checkConnectResult either
     * reports success on it or hides it.
     */
    private ProgressDialogCallback connectTask;
    /**
     * Lets only the first of the timer, receiver and callback triggers act in checkConnectResult.
     * connectWithCallback resets it at the start of each attempt.
     */
    private boolean resultHandled = false;

    private WifiScanAdapter deviceAdapter;

    private Boolean pendingFlag = false;
    private BroadcastReceiver wifiStateReceiver;
    /**
     * Subscription of the no-network timer; the field keeps the disposed value, so later dispose
     * calls do nothing.
     */
    private Disposable timerDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects the
        // feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_config_device);
        // Order matters: initData uses the views found in initViews, and initListeners creates
        // connectTask and reads the GID that the scan started in onStart needs.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        swipeRefreshLayout = findViewById(R.id.srl_main);
        deviceListView = findViewById(R.id.devList);
        backButton = findViewById(R.id.iv_back);
        cancelButton = findViewById(R.id.iv_config_device_cancel);
    }

    @Override
    protected void initData() {
        // Pull-to-refresh reruns the scan; onStart also starts one unless a refresh is already
        // showing.
        swipeRefreshLayout.setOnRefreshListener(this::loadDeviceList);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The adapter starts with the static list as it is now; onScanResults later hands it each
        // new list through setResults.
        deviceAdapter = new WifiScanAdapter(scanResults, this);
        deviceListView.setAdapter(deviceAdapter);

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cancels any scan still running and stops the refresh indicator before
                // connecting, so new scan results cannot replace the list under the tapped
                // position.
                clearRequests();
                cipherType = WifiHelper.getCipherType(scanResults.get(position));
                Logger.info("type = " + cipherType.toString());
                // Any cipher other than WIFICIPHER_NOPASS counts as needing a password: a WPA
                // network goes to connectWifi, while an open one opens HandleConnectWifiActivity
                // without trying to join.
                needPassword = (cipherType != WifiCipher.WIFICIPHER_NOPASS);
                if (needPassword) {
                    connectWifi(position, gid);
                } else {
                    startActivity(new Intent(currentActivity, HandleConnectWifiActivity.class));
                }
            }
        });
    }

    /**
     * 连接 Wi-Fi
     *
     * @param position  所选 Wi-Fi 在扫描列表中的位置
     * @param gid       启动页面传入的 GID
     */
    private void connectWifi(int position, String gid) {
        connectTask.showProgress();

        // With no network connected, a 10-second timer forces the success check in case no other
        // trigger fires. checkConnectResult and onStop dispose it.
        if (!AppUtils.isNetworkAvailable(this)) {
            // onSubscribe runs during subscribe, so timerDisposable is set before the timer can
            // fire or be disposed.
            Observable.timer(10, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            timerDisposable = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            checkConnectResult();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        // This callback is separate from connectTask and goes to the worker's ViewCallbackHandler;
        // its onSuccess and hideProgress overrides both lead to checkConnectResult, which acts
        // only on the first call per attempt.
        ProgressDialogCallback callback = new ProgressDialogCallback() {
            @Override
            public void showProgress() {
                super.showProgress();
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                // Proceeds only when the cached wifiInfo already shows the target SSID in the
                // COMPLETED supplicant state; otherwise the decision is left to another trigger.
                if (!AppUtils.trimSsid(wifiInfo.getSSID()).equals(targetSsid)
                        || !wifiInfo.getSupplicantState().toString().equals("COMPLETED")) {
                    return;
                }
                checkConnectResult();
            }

            @Override
            public void hideProgress() {
                super.hideProgress();
                checkConnectResult();
            }
        };
        connectWithCallback(callback, getApplicationContext(), position, gid);
    }

    @Override
    protected void initListeners() {
        // Creates the helper once; repeated calls keep the existing instance.
        initWifiHelper();
        connectTask = new ProgressDialogCallback(this);
        deviceBean = new DeviceBean();
        // The device record later sent to WifiInfoActivity starts with user name "admin"; the
        // worker in connectWithCallback fills in its security type and password.
        deviceBean.setUserName("admin");
        // Null when the launching intent has no "GID" extra; the value is passed on unchanged.
        gid = getIntent().getStringExtra("GID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("onStart");
        // Pairs with the unregistration in onStop, so the receiver only runs while the activity is
        // started.
        registerWifiStateReceiver();
        // Avoids starting a second scan while one is already shown as running.
        if (!swipeRefreshLayout.isRefreshing()) {
            loadDeviceList();
        }

    }

    private void registerWifiStateReceiver() {
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // 获取Wi-Fi的相关信息
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    // Refreshes the shared wifiInfo field on every broadcast, which is the value
                    // the other success checks read.
                    wifiInfo = wifiManager.getConnectionInfo();
                }

                // An event with no connection info or no SSID is ignored.
                if (wifiInfo == null || wifiInfo.getSSID() == null) {
                    return;
                }

                Logger.info("getSSID()=" + wifiInfo.getSSID()
                        + "\ngetBSSID()=" + wifiInfo.getBSSID()
                        + "\ngetHiddenSSID()=" + wifiInfo.getHiddenSSID()
                        + "\ngetLinkSpeed()=" + wifiInfo.getLinkSpeed()
                        + "\ngetMacAddress()=" + wifiInfo.getMacAddress()
                        + "\ngetNetworkId()=" + wifiInfo.getNetworkId()
                        + "\ngetRssi()=" + wifiInfo.getRssi()
                        + "\ngetSupplicantState()=" + wifiInfo.getSupplicantState()
                        + "\ngetDetailedStateOf()=" + WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())
                );

                // A null or all-zero BSSID ends the handler before either check, so such
                // broadcasts cannot trigger the result check.
                if (wifiInfo.getBSSID() == null || wifiInfo.getBSSID().equals("00:00:00:00:00:00")) {
                    return;
                }

                // A finished association while AppUtils reports no usable network triggers the
                // check whatever the SSID; on a different SSID checkConnectResult takes its
                // failure branch, and before any attempt targetSsid is null, so the check only
                // sets resultHandled and returns.
                if (wifiInfo.getSupplicantState().toString().equals("COMPLETED") && !AppUtils.isNetworkAvailable(context)) {
                    checkConnectResult();
                }
                //表示连接该设备已经断开
                if (WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState()).toString().equals("DISCONNECTED")
                        && AppUtils.trimSsid(wifiInfo.getSSID()).equals(targetSsid) && !AppUtils.isNetworkAvailable(context)) {
                    // Reached when the target network drops with no other network available; the
                    // supplicant state is then not COMPLETED, so the check reports failure.
                    checkConnectResult();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("onStop");
        if (wifiStateReceiver != null) {
            // The field is nulled so a second onStop does not unregister again, which would throw
            // IllegalArgumentException.
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }

        // dispose is idempotent, so this is harmless if checkConnectResult already disposed the
        // timer.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        // Also cancels a running scan, so its callbacks do not update the views while the activity
        // is stopped.
        clearRequests();
    }

    private void connectWithCallback(final ViewCallback callback, final Context context, final int position, final String gid) {
        // Wraps the callback so the worker thread can reach it through Handler messages instead of
        // calling it directly.
        final Handler handler = new ViewCallbackHandler(callback);
        // Set here on the main thread, where the timer and the receiver read them, before the
        // worker starts.
        targetSsid = scanResults.get(position).SSID;
        Logger.debug("select ssid: " + targetSsid);
        // Clears the guard so checkConnectResult can act once for this attempt.
        resultHandled = false;
        CachedExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Message 0 goes out before any other work; SsidUtil's result later sends 1 on
                // success or -1 on failure, all through the same handler.
                HandlerUtils.sendMessage(handler, 0);

                // The device record's security type and default password follow the cipher: a WPA
                // network gives type 0 with defaultPasswords[1], anything else gives type 1 with
                // defaultPasswords[0].
                cipherType = WifiHelper.getCipherType(scanResults.get(position));
                if (cipherType == WifiCipher.WIFICIPHER_WPA) {
                    deviceBean.setSecurityType(0);
                    deviceBean.setPassword(AppConstants.defaultPasswords[1]);
                } else {
                    deviceBean.setSecurityType(1);
                    deviceBean.setPassword(AppConstants.defaultPasswords[0]);
                }

                // A join is requested unless the phone is already on the target SSID in the
                // COMPLETED state; an already handled result or an empty target SSID also leads to
                // the join request.
                if (resultHandled || TextUtils.isEmpty(targetSsid)
                        || !AppUtils.trimSsid(wifiInfo.getSSID()).equals(targetSsid)
                        || !wifiInfo.getSupplicantState().toString().equals("COMPLETED")) {
                    // The join uses the activity's gid field, which initListeners filled from the
                    // GID extra.
                    SsidUtil.getInstance().connect(currentActivity, targetSsid, DevConfigActivity.this.gid, true, new SsidUtil.ConnectListener() {
                        @Override
                        public void onSuccess() {
                            Logger.info("onConnect: ");
                            HandlerUtils.sendMessage(handler, 1);
                        }

                        @Override
                        public void onFailure(int error) {
                            Logger.info("onDisConnect: " + error);
                            HandlerUtils.sendMessage(handler, -1);
                        }
                    });
                } else {
                    // Already on the target network, so joining is skipped and the success check
                    // runs directly, on the main thread.
                    runOnUiThread(DevConfigActivity.this::checkConnectResult);
                }
            }
        });
    }

    private void initWifiHelper() {
        if (wifiHelper == null) {
            wifiHelper = new WifiHelper(this.getApplicationContext());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_config_device_cancel:
                // Cancel leaves the setup flow for MainTabActivity and closes this screen, whereas
                // back only closes it.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void loadDeviceList() {
        Logger.info("delayShowDeviceList");
        // The indicator is turned off in onError, in onComplete or by clearRequests; onNext leaves
        // it on.
        swipeRefreshLayout.setRefreshing(true);
        DeviceManager.getInstance()
                .scanWifi(10, gid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ScanResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracking the subscription lets clearRequests, on a tap or in onStop,
                        // cancel a scan in progress.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<ScanResult> scanResults) {
                        onScanResults(scanResults);
                    }

                    private void onScanResults(List<ScanResult> scanResults) {
                        if (swipeRefreshLayout == null) {
                            return;
                        }
                        // Writes the static list that item clicks index into, and hands the same
                        // list to the adapter.
                        DevConfigActivity.this.scanResults = scanResults;
                        deviceAdapter.setResults(DevConfigActivity.this.scanResults);
                        deviceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logThrowable(e);
                        if (swipeRefreshLayout == null) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        if (swipeRefreshLayout == null) {
                            return;
                        }
                        swipeRefreshLayout.setRefreshing(false);
                        // Reads the static list, which still holds the previous scan's results if
                        // this one emitted nothing. An empty list turns Wi-Fi on when it is off,
                        // and otherwise opens NoFindDeviceActivity with the device_type extra
                        // forwarded; a null list or any found network does neither.
                        if (scanResults != null && scanResults.size() < 1) {
                            if (!SsidUtil.isWifiEnabled()) {
                                SsidUtil.enableWifi(DevConfigActivity.this);
                            } else {
                                Intent intent = new Intent(DevConfigActivity.this, NoFindDeviceActivity.class);
                                intent.putExtra("device_type",getIntent().getStringExtra("device_type"));
                                startActivity(intent);
                            }
                        }
                    }
                });
    }

    private void clearRequests() {
        // clear() disposes every tracked subscription but, unlike dispose(), leaves the container
        // usable for later scans.
        disposables.clear();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkConnectResult() {
        if (resultHandled) {
            return;
        }
        resultHandled = true;

        // Whichever trigger gets here first cancels the no-network timer, so the timer cannot run
        // the check again after the decision.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        // An empty target ends the check with resultHandled already set, so no later trigger acts
        // until the next attempt, and no success or failure is shown.
        if (TextUtils.isEmpty(targetSsid)) {
            return;
        }
        Logger.info("target : " + targetSsid + " current : " + AppUtils.trimSsid(wifiInfo.getSSID()));
        // Success needs the target SSID, compared after AppUtils.trimSsid, and the COMPLETED
        // supplicant state; being on the target SSID while still associating counts as failure.
        if (AppUtils.trimSsid(wifiInfo.getSSID()).equals(targetSsid) &&
                wifiInfo.getSupplicantState().toString().equals("COMPLETED")) {
            connectTask.onSuccess(null);
        } else {
            // 失败
            connectTask.hideProgress();
            // On failure, a network that needs a password goes to HandleConnectWifiActivity when
            // DeviceState.isRecording is set, and to the dialog offering Wi-Fi settings otherwise;
            // an open network only gets a toast.
            if (needPassword) {
                if (DeviceState.isRecording) {
                    openHandleConnect();
                } else {
                    showConnectFailDialog();
                }
            } else {
                showToastById(R.string.DM_Connect_Fail);
            }
            return;
        }

        // 至此成功连接
        Intent intent = new Intent(this, WifiInfoActivity.class);
        // WifiInfoActivity receives the device record with the security type and password chosen
        // on the worker, plus the target SSID; the intent_need_exclude_5g_wifi flag is forwarded
        // from this screen's intent and defaults to true when absent.
        intent.putExtra("dev_info", deviceBean);
        intent.putExtra("before", "DevConfigActivity");
        intent.putExtra("intent_target_ssid", targetSsid);
        intent.putExtra("intent_need_exclude_5g_wifi", getIntent().getBooleanExtra("intent_need_exclude_5g_wifi", true));
        startActivity(intent);
    }

    private void openHandleConnect() {
        // finish() removes this screen, so going back from HandleConnectWifiActivity does not
        // return to the list.
        startActivity(new Intent(currentActivity, HandleConnectWifiActivity.class));
        finish();
    }

    private void showConnectFailDialog() {
        CustomDialog dialog = new CustomDialog(this);
        // The message names the failed SSID on a second line.
        dialog.setMessageText(getString(R.string.K2702_connect_wifi_fail_no_access) + "\n" + targetSsid);
        dialog.setPositiveButton(getString(R.string.yes), new CustomDialog.PositiveClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // The settings launch is wrapped so a device without an activity for the Wi-Fi
                // settings action only logs the exception.
                try {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.no), new CustomDialog.NegativeClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back or an outside tap cannot close it; one of the two buttons has to
        // be pressed.
        dialog.setCancelable(false);
        dialog.show();
    }

}
