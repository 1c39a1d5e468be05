/*
 * Lists nearby Wi-Fi networks and, depending on an intent flag, either joins the phone to a tapped
 * network or passes its SSID on to the device Wi-Fi setup screen. A fresh scan runs at start and
 * on each pull-to-refresh, through an RxJava stream observed on the main thread. onResume refills
 * the same list from the system's last cached results. Both paths rewrite one shared list that
 * backs the adapter and is indexed by taps, and both show a warning instead when that list is
 * empty. Joining tries a saved network first and falls back to a password dialog, with separate
 * dialogs for a wrong password and for error code -2.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.WifiListAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.utils.ConfigPreferences;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.SsidUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Each row tap indexes into scanResults, so that list must hold exactly what the adapter shows.
 */
public class WifiInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView backView, warningView;
    private TextView warningText;
    private WifiListAdapter adapter;
    /**
     * Created once and given to the adapter; showLastScanResults and handleResults both clear and
     * refill it in place instead of replacing it.
     */
    private List<ScanResult> scanResults;
    private DeviceBean device;
    /**
     * switchPhoneWifi chooses between joining the phone to the tapped network and passing its SSID
     * to DeviceConfWifiActivity; excludeWifi5g defaults to true when its extra is missing.
     */
    private boolean switchPhoneWifi, excludeWifi5g;

    /**
     * Reports whether the phone joined the network; onItemClick finishes the screen only on true.
     */
    public interface ConnectCallback {
        void onComplete(boolean success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_info);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backView = findViewById(R.id.lvBack);
        warningText = findViewById(R.id.tvWarning);
        warningView = findViewById(R.id.lvWarning);
        refreshLayout = findViewById(R.id.srl);
        listView = findViewById(R.id.lv);
    }

    @Override
    protected void initData() {
        refreshLayout.setOnRefreshListener(this);
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        scanResults = new ArrayList<>();
        adapter = new WifiListAdapter(this, scanResults);
        listView.setAdapter(adapter);
        device = getIntent().getParcelableExtra("dev_info");
        switchPhoneWifi = getIntent().getBooleanExtra("intent_switch_phone_wifi", false);
        excludeWifi5g = getIntent().getBooleanExtra("intent_need_exclude_5g_wifi", true);
        // The list stays hidden until the first scan reaches handleResults; showLastScanResults
        // fills it but does not make it visible.
        listView.setVisibility(View.GONE);
        scanWifi();
    }

    /**
     * Also runs right after onCreate on first start, so cached results are loaded while the scan
     * started in initListeners is still running. It runs again each time the user comes back, for
     * example from Wi-Fi settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLastScanResults();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if(switchPhoneWifi){
            connectWifi(scanResults.get(position), success -> {
                if(success) {
                    finish();
                }
            });
        }else {
            Intent intent = new Intent(this, DeviceConfWifiActivity.class);
            intent.putExtra("tag", "WifiInfoActivity");
            // The "before" and "intent_target_ssid" extras are passed on unchanged from the intent
            // that opened this screen.
            intent.putExtra("before", getIntent().getStringExtra("before"));
            intent.putExtra("SSID", scanResults.get(position).SSID);
            intent.putExtra("dev_info", device);
            intent.putExtra("intent_target_ssid", getIntent().getStringExtra("intent_target_ssid"));
            startActivity(intent);
        }
    }

    private List<ScanResult> scanWifiResults(Context context){
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Returns the system's last cached scan and does not start a new one.
        return wifiManager.getScanResults();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.lvBack){
            finish();
        }
    }

    /**
     * Drops networks with an empty SSID, and 5 GHz ones when excluded (as scanWifi does). With
     * none left, the message depends on whether the phone is connected to Wi-Fi.
     */
    private void showLastScanResults(){
        List<ScanResult> results = scanWifiResults(this);
        scanResults.clear();
        for(ScanResult result : results){
            // frequency is in MHz: a 2412 network is kept, and a 5180 one is skipped when
            // excludeWifi5g is true.
            if(TextUtils.isEmpty(result.SSID) || (excludeWifi5g && result.frequency >= 4900)) continue;
            scanResults.add(result);
        }
        adapter.updateData(scanResults);

        if(scanResults.size() > 0){
            warningText.setVisibility(View.GONE);
            warningView.setVisibility(View.GONE);
        }else {
            String title = getString(R.string.OT_Net_error) + "\n";
            // When the phone is not connected to Wi-Fi this shows the Wi-Fi error text; when it is
            // connected it shows the hint to turn on location.
            String msg = getString(!AppUtils.isWifiConnected(this) ? R.string.DM_Wi_Fi_ErrorInfo : R.string.key_device_add_open_location);
            warningText.setText(title + msg);
            warningText.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.VISIBLE);
        }
    }

    private void scanWifi() {
        // The spinner is turned off in handleResults, which also runs on error.
        refreshLayout.setRefreshing(true);
        // Here the 5 GHz filter is handed to the scan itself, and handleResults only drops empty
        // SSIDs.
        SsidUtil.getInstance().scan(excludeWifi5g)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ScanResult>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ScanResult> scanResults) {
                        handleResults(scanResults);
                    }

                    private void handleResults(List<ScanResult> scanResults) {
                        if(adapter == null || warningText == null || warningView == null || refreshLayout == null){
                            return;
                        }
                        listView.setVisibility(View.VISIBLE);
                        WifiInfoActivity.this.scanResults.clear();
                        for (ScanResult result : scanResults) {
                            if (TextUtils.isEmpty(result.SSID))
                                continue;
                            WifiInfoActivity.this.scanResults.add(result);
                        }
                        adapter.updateData(WifiInfoActivity.this.scanResults);
                        //show tips
                        if (WifiInfoActivity.this.scanResults.size() > 0) {
                            warningText.setVisibility(View.GONE);
                            warningView.setVisibility(View.GONE);
                        } else {
                            // Wi-Fi is switched on if it was off, but the message uses the state
                            // from before that: off gives the Wi-Fi error text and on gives the
                            // location hint.
                            boolean isWifiEnabled = SsidUtil.isWifiEnabled();
                            if(!isWifiEnabled){
                                SsidUtil.enableWifi(WifiInfoActivity.this);
                            }
                            String title = getString(R.string.OT_Net_error) + "\n";
                            String msg = getString(isWifiEnabled ? R.string.key_device_add_open_location : R.string.DM_Wi_Fi_ErrorInfo);
                            warningText.setText(title + msg);
                            warningText.setVisibility(View.VISIBLE);
                            warningView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed scan is shown as an empty one: spinner off, list and warning shown
                        Logger.logThrowable(e);
                        handleResults(new ArrayList<>());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Each pull starts a new scan whose results replace the list.
     */
    @Override
    public void onRefresh() {
        scanWifi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 with RESULT_OK starts a new scan; any other result is ignored.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                // Retry scanning
                scanWifi();
            }
        }
    }

    private void connectWifi(ScanResult result, ConnectCallback callback) {

        // Only a network that is both saved and connectable is tried without a password; every
        // other case opens the password dialog at once.
        boolean isExist = SsidUtil.getInstance().isSaved(result);
        Logger.info("is exist: " + isExist);
        if (isExist) {
            boolean connectable = SsidUtil.getInstance().isConnectable(result);
            Logger.info("connect able: " + connectable);
            if (connectable) {
                showProgress();
                SsidUtil.getInstance().connect(currentActivity, result, "", true, new SsidUtil.ConnectListener() {
                    @Override
                    public void onSuccess() {
                        dismissProgress();
                        callback.onComplete(true);
                        SsidUtil.getInstance().setConnectStatus(result, true);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        dismissProgress();
                        // Error -2 marks the network as not connected, reports false and shows the
                        // router-not-belonging dialog. Any other error asks for a password without
                        // calling the callback yet, so the result comes from that second attempt.
                        if (errorCode != -2) {
                            showPasswordDialog(result, callback);
                        } else {
                            SsidUtil.getInstance().setConnectStatus(result, false);
                            callback.onComplete(false);
                            showNotBelongDialog(SsidUtil.normalizeSsid(result.SSID));
                        }
                    }
                });
            } else {
                showPasswordDialog(result, callback);
            }
        } else {
            showPasswordDialog(result, callback);
        }
    }

    private void showPasswordDialog(ScanResult result, ConnectCallback callback) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText(getString(R.string.key_input_router_password_hint));
        dialog.setHint("");
        // Only yes continues; no just closes the dialog and the callback is never called, so the
        // screen stays open.
        dialog.setPositiveButton(getString(R.string.yes), () -> connectWithPassword(dialog, result, callback));
        dialog.setPasswordMode(true);
        dialog.setNegativeButton(getString(R.string.no), dialog::dismiss);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void connectWithPassword(CustomDialog dialog, ScanResult scanResult, ConnectCallback callback) {
        dialog.dismiss();
        final String password = dialog.getInputText();
        showProgress();
        SsidUtil.getInstance().connect(currentActivity, scanResult, password, false, false, new SsidUtil.ConnectListener() {
            @Override
            public void onSuccess() {
                dismissProgress();
                SsidUtil.getInstance().setConnectStatus(scanResult, true);
                callback.onComplete(true);
                // The password is stored under the normalized SSID only after a successful join.
                ConfigPreferences.getInstance().putSecureString(SsidUtil.normalizeSsid(scanResult.SSID), password);
            }

            @Override
            public void onFailure(int errorCode) {
                dismissProgress();
                SsidUtil.getInstance().setConnectStatus(scanResult, false);
                callback.onComplete(false);
                // Unlike the first attempt, a failure here reports false at once and shows a
                // dialog instead of asking again: -2 gives the not-belonging dialog and any other
                // code gives the wrong-password one.
                if (errorCode != -2) {
                    showPasswordErrorDialog();
                } else {
                    showNotBelongDialog(SsidUtil.normalizeSsid(scanResult.SSID));
                }
            }
        });
    }

    private void showNotBelongDialog(String ssid) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageText(getString(R.string.key_router_not_belong_hint) + "\n" + ssid);
        dialog.setPositiveButton(getString(R.string.yes), () -> openWifiSettings(dialog));
        dialog.setNegativeButton(getString(R.string.no), dialog::dismiss);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openWifiSettings(CustomDialog dialog) {
        dialog.dismiss();
        // startActivity throws ActivityNotFoundException if nothing handles the settings action;
        // the exception is caught here after the dialog has already been closed.
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has only a confirm button that closes it, so the user must tap the network again to retry.
     */
    private void showPasswordErrorDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageText(getString(R.string.key_router_password_hint));
        dialog.setPositiveButton(getString(R.string.yes), dialog::dismiss);
        dialog.setCancelable(false);
        dialog.show();
    }

}
