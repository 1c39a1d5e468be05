/*
 * Shows a device's installed and available firmware versions and runs a firmware upgrade. onCreate
 * binds views and click handlers, reads the device and any stored "current,new" version pair from
 * the intent, then either shows that pair or fetches it from the device through DeviceController,
 * saving the result with DeviceManager. The upgrade button is shown only when the new version is
 * numerically greater, and it asks for confirmation before calling upgradeFirmware, whose callback
 * reports progress, errors and completion. On completion the new version is recorded as installed
 * and the activity waits for the device to come back online. The screen is kept on from the start
 * of the upgrade until showMessage handles a result.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device2.DeviceController;
import com.taltalia.bell.device2.PacketParsers;
import com.taltalia.bell.device2.ResultCallback;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.view.CustomDialog;
import com.taltalia.bell.view.LoadingDialog;
import com.taltalia.bell.view.ProgressDialog2;
import com.taltalia.core.util.CountDownHelper;
import com.taltalia.core.util.Logger;

import io.reactivex.disposables.CompositeDisposable;

public class DeviceUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private TextView currentVersionView;
    private TextView newVersionView;
    private Button upgradeButton;
    private ImageView backButton;
    private LinearLayout newVersionLayout;
    private CompositeDisposable disposables;
    private CountDownHelper countDown;
    private String currentVersion, newVersion;
    private DeviceBean device;
    private LoadingDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before handlers are attached, and the device and
        // versions must be read from the intent before loadVersions decides whether to query the
        // device.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);
        initViews();
        initData();
        initListeners();
        loadVersions();
    }

    /**
     * Uses the stored pair when both halves were parsed; otherwise asks the device for its version
     * info behind a progress dialog.
     */
    private void loadVersions(){
        // 如果新版本和当前版本以存在则查询详细版本不存在再次查询
        if (newVersion != null && currentVersion != null) {
            refreshVersionViews();
        } else {
            DeviceController.getInstance(DeviceUpgradeActivity.this).fetchVersionInfo(device.toDeviceModel(), new ProgressDialogCallback(DeviceUpgradeActivity.this) {
                @Override
                public void onSuccess(Object info) {
                    super.onSuccess(info);
                    PacketParsers.VersionInfo versionInfo = (PacketParsers.VersionInfo) info;
                    // hdVersion becomes the offered version and appCom the installed one, and both
                    // are written back through DeviceManager before the views are refreshed.
                    newVersion = versionInfo.hdVersion;
                    currentVersion = versionInfo.appCom;
                    DeviceManager.getInstance().updateVersion(DeviceUpgradeActivity.this, device, currentVersion, newVersion);
                    refreshVersionViews();
                }

                @Override
                public void hideProgress() {
                    // Shows the query-failed toast and refreshes with whatever versions are held;
                    // a null version displays blank and keeps the upgrade button hidden.
                    super.hideProgress();
                    showToast(getString(R.string.K2686_queryVersionFailed));
                    refreshVersionViews();
                }

                @Override
                public void onLoadCancel() {
                    super.onLoadCancel();
                    // Cancelling the progress dialog drops the controller's pending subscriptions.
                    DeviceController.getInstance(DeviceUpgradeActivity.this).clearDisposables();
                }
            });
        }
    }

    @Override
    protected void initViews() {
        currentVersionView = findViewById(R.id.current_version_contain);
        newVersionView = findViewById(R.id.new_version_contain);
        upgradeButton = findViewById(R.id.upgrade_button);
        backButton = findViewById(R.id.iv_back);
        newVersionLayout = findViewById(R.id.ll_new_version);
    }

    @Override
    protected void initData() {
        // Only wires the upgrade and back buttons to onClick.
        upgradeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Creates the subscription container that onDestroy clears, then takes the device from the
        // "dev_info" extra, which loadVersions and the upgrade both use.
        disposables = new CompositeDisposable();
        Intent intent = getIntent();
        device = intent.getParcelableExtra("dev_info");
        // The version string is expected as "current,new", e.g. "100200300,100200400". Any other
        // number of parts, or no stored version, leaves both versions null, which triggers a fetch
        // from the device.
        String[] versions = String.valueOf(device.getVersion()).split(",");
        if(versions.length == 2){
            currentVersion = versions[0];
            newVersion = versions[1];
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                exitPage();
                break;
            case R.id.upgrade_button:
                // The upgrade is offered only if isUpgradable holds at tap time; otherwise the
                // user is told the firmware is already current. Yes dismisses the dialog and
                // starts the upgrade, and no just closes it.
                if(isUpgradable()){
                    final CustomDialog dialog = new CustomDialog(this);
                    dialog.setMessageText(getString(R.string.K2687_upgradeInfo));
                    dialog.setPositiveButton(getString(R.string.yes),new CustomDialog.PositiveClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            startUpgrade();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.no),new CustomDialog.NegativeClickListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    showMessage(getString(R.string.K2685_isNewVersion));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void startUpgrade() {

        // Without a network connection the upgrade is refused before any dialog is shown or the
        // screen flag is set.
        if (!AppUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.K2690_upgradeFailed));
            return;
        }
        // Keeps the screen on for the whole upgrade; showMessage clears the flag when a result is
        // reported.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final ProgressDialog2 progressDialog = new ProgressDialog2(DeviceUpgradeActivity.this);
        // A non-cancellable dialog on a 0 to 100 scale, filled in by the progress state below.
        progressDialog.setAllowCancel(false).setMax(100).setProgressTitle(getString(R.string.K2691_upgradeProgress) + "...").show();
        DeviceController.getInstance(this).upgradeFirmware(device.toDeviceModel(), new ResultCallback() {
            @Override
            public void onFail(int errorType) {
                Logger.info("error: " + errorType);
                int errorId;
                // Every error code dismisses the dialog and picks a message: -16 and -12 have
                // their own strings, while -11 and any other code show the generic failure text.
                switch (errorType) {
                    case -11:
                        progressDialog.dismiss();
                        errorId = R.string.K2690_upgradeFailed;
                        showMessage(getString(errorId));
                        break;
                    case -16:
                        progressDialog.dismiss();
                        errorId = R.string.K2694_server_busy;
                        showMessage(getString(errorId));
                        break;
                    case -12:
                        progressDialog.dismiss();
                        errorId = R.string.K2693_upgrading;
                        showMessage(getString(errorId));
                        break;
                    default:
                        progressDialog.dismiss();
                        errorId = R.string.K2690_upgradeFailed;
                        showMessage(getString(errorId));
                        break;
                }

            }

            @Override
            public void onSuccess(int what, Object o) {
                switch (what) {

                    case 10:
                        // no action for this state
                        break;
                    // The payload is turned into an integer through its string form and becomes
                    // the progress value, e.g. "45" sets the bar to 45 of 100.
                    case 13:
                        //updata UI
                        progressDialog.updateProgress(Integer.valueOf(String.valueOf(o)));
                        break;
                    // Completion without a version payload shows the first success message, then
                    // marks the new version as installed with no second dialog, because
                    // applyVersion(null) only clears the screen flag. It then starts waiting for
                    // the device to reconnect.
                    case 17:
                        progressDialog.dismiss();
                        showErrorById(R.string.K2688_upgradeSuccess_1);
                        applyVersion(null);
                        waitForDeviceOnline();
                        break;

                    // The payload is compared with the expected new version. A match records it as
                    // installed and shows the success dialog; anything else is reported as a
                    // failed upgrade.
                    case 18:
                        if (o.equals(newVersion)) {
                            Logger.debug("current version is latest ");
                            progressDialog.dismiss();
                            applyVersion(getString(R.string.K2689_upgradeSuccess));
                        } else {
                            progressDialog.dismiss();
                            showMessage(getString(R.string.K2690_upgradeFailed));
                        }
                        break;
                    // Any unlisted state is treated as a failure.
                    default:
                        progressDialog.dismiss();
                        showMessage(getString(R.string.K2690_upgradeFailed));
                        break;
                }
            }
        });
    }

    /**
     * Copying newVersion into currentVersion makes isUpgradable false, so the refresh hides the
     * new-version row and the upgrade button; the pair is then saved through DeviceManager.
     */
    private void applyVersion(String msg) {
        // 更新设备版本号
        currentVersion = newVersion;
        refreshVersionViews();
        DeviceManager.getInstance().updateVersion(this, device, currentVersion, newVersion);
        // 如果提示信息为空，不进行提示
        showMessage(msg);
    }

    /**
     * The keep-screen-on flag is cleared before the null check, so a null message still ends the
     * keep-screen-on phase of the upgrade without showing a dialog.
     */
    private void showMessage(String msg) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (msg == null) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setMessageText(msg);
        dialog.setPositiveButton(getString(R.string.yes), new CustomDialog.PositiveClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 升级成功后等待设备重启并重连
    private void waitForDeviceOnline() {

        // Polls the device during a 150-second countdown under a non-cancellable wait dialog.
        Logger.info("checkDeviceOnline");
        showWaitDialog();

        countDown = new CountDownHelper();
        countDown.setTotalSeconds(150);
        countDown.setListener(new CountDownHelper.CountdownListener() {
            @Override
            public void onTick(int remaining) {
                // Ticks are ignored until the remaining count falls to 90, which gives the device
                // its first 60 seconds to restart. After that, each tick reads the channel state,
                // and a positive value stops the countdown and closes the dialog.
                if (remaining > 90) {
                    return;
                }
                int state = DeviceState.getChannelState(device.getGid());
                Logger.info("state: " + state);
                if (state > 0) {
                    countDown.release();
                    dismissWaitDialog();
                }
            }

            @Override
            public void onFinish() {
                // If the device never reports a positive state, the dialog closes when the
                // countdown ends.
                dismissWaitDialog();
            }
        });
        countDown.start();

    }

    private void showWaitDialog() {
        // Created once and reused by later upgrades in the same activity.
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(currentActivity);
            waitDialog.setCancelable(false);
            waitDialog.setShowInfo(true);
            waitDialog.setInfo(getString(R.string.key_wait_device_restart));
        }
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        // Releases the countdown only if an upgrade has started one.
        if (countDown != null) {
            countDown.release();
        }
    }

    /**
     * Version text is blank when a value is missing or not nine characters. The new-version row
     * and the button are made invisible, keeping their space, unless an upgrade is possible.
     */
    private void refreshVersionViews() {
        currentVersionView.setText(formatVersion(currentVersion));
        newVersionView.setText(formatVersion(newVersion));
        boolean isUpgradable = isUpgradable();
        newVersionLayout.setVisibility(isUpgradable ? View.VISIBLE : View.INVISIBLE);
        upgradeButton.setVisibility(isUpgradable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Requires both strings and compares them as integers, e.g. new "100200400" minus current
     * "100200300" is 100, so an upgrade is offered; equal versions give 0 and no upgrade is
     * offered.
     */
    private boolean isUpgradable(){
        return !TextUtils.isEmpty(newVersion) && !TextUtils.isEmpty(currentVersion)
                && Integer.valueOf(newVersion) - Integer.valueOf(currentVersion) > 0;
    }

    /**
     * Splits a nine-character version into three groups of three, e.g. "100200300" becomes
     * "V100R200B300"; null or any other length yields an empty string.
     */
    private String formatVersion(String version){
        if(version == null || version.length() != 9){
            return "";
        }
        return "V" + version.substring(0,3)+"R"+version.substring(3,6)+"B"+version.substring(6,9);
    }

    private void exitPage() {
        finish();
    }
}
