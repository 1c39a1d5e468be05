/*
 * Shows a debug screen that toggles a debug-mode flag stored in ConfigPreferences, reports whether
 * a Firebase messaging token exists, and lets the user export logs. Exporting runs from sendLogs
 * through LogCollector's collection stream to a share Intent for the resulting file.
 * LogSender.send gets a callback whose onSend starts uploadLogs, and each file name emitted on the
 * main thread is passed to shareLogFile. A stream error dismisses the progress and shows a toast.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.taltalia.core.log.LogCollector;
import com.taltalia.core.util.LogSender;
import com.taltalia.core.util.Logger;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.utils.ConfigPreferences;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

public class DebugActivity extends BaseActivity {

    @BindView(R.id.tv_token)
    TextView tvToken;

    @BindView(R.id.cb_debug_mode)
    CheckBox cbDebugMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // The stored value is applied before the listener is attached, so restoring the initial
        // state neither writes the preference back nor shows the restart toast.
        cbDebugMode.setChecked(ConfigPreferences.getInstance().isDebugMode());
        cbDebugMode.setOnCheckedChangeListener((buttonView, isChecked) -> onDebugModeChanged(buttonView, isChecked));
    }

    /**
     * Saves the new value at once; the toast asks for a restart rather than applying the mode to
     * the running app.
     */
    private void onDebugModeChanged(CompoundButton buttonView, boolean isChecked) {
        ConfigPreferences.getInstance().setDebugMode(isChecked);
        showToast("Restart the application to take effect");
    }

    @Override
    protected void initListeners() {
        // The token itself is never displayed: the view changes to "available" only for a
        // non-empty token and keeps its layout text for null or empty.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            tvToken.setText("available");
        }
        // Each loaded device is logged through its toString, one entry per device; an empty list
        // logs nothing.
        List<DeviceBean> deviceBeanList = DeviceManager.getInstance().loadDevices(this);
        for (DeviceBean bean : deviceBeanList) {
            Logger.info(bean.toString());
        }
    }

    @OnClick({R.id.iv_back, R.id.bt_send_log})
    public void onViewClicked(View view) {
        // Ids other than these two fall through the switch and are ignored.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_send_log:
                sendLogs();
                break;
        }
    }

    public void sendLogs() {
        // Collection and sharing start only when LogSender calls onSend on this callback.
        LogSender.send(currentActivity, new LogSender.SendCallback() {
            @Override
            public void onSend() {
                uploadLogs();
            }
        });
    }

    private void uploadLogs() {
        // The progress shown here is dismissed when a name is emitted or on error; onComplete
        // leaves it as is.
        showProgress();
        LogCollector
                .getInstance()
                .collectLogs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(String name) {
                        onLogReady(name);
                    }

                    @Override
                    public void onError(Throwable th) {
                        dismissProgress();
                        showToast("error: " + th.toString());
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void onLogReady(String fileName) {
                        dismissProgress();

                        // The emitted value is a bare file name, so it is joined with
                        // LogCollector's log directory to form the path to share.
                        String dirPath = LogCollector.getInstance().getLogDirectory();
                        shareLogFile(fileName, dirPath);
                    }
                });
    }

    private void shareLogFile(final String fileName, String dirPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        // The subject drops the last four characters of the file name, e.g. "debug.zip" (9 chars)
        // becomes app name + "-debug"; a name shorter than four characters makes substring throw.
        String title = currentActivity.getString(R.string.app_name) + "-" + fileName.substring(0, fileName.length() - 4);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(dirPath + "/" + fileName);
            if (!file.exists()) {
                showToast("file not found");
                return;
            }
            intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The authority string has to match a FileProvider declared for the app, otherwise
            // getUriForFile fails.
            Uri contentUri = FileProvider.getUriForFile(
                    currentActivity,
                    "com.extel.extelconnect.file_provider",
                    file);
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + dirPath + "/" + fileName));
        }
        startActivityForResult(intent, 4);
    }
}
