/*
 * A screen that lists the unlock QR codes of one device, the DeviceBean passed in under
 * "dev_info". Each resume and each pull-to-refresh sends a request through RequestHelper. The
 * reply's nested code, channel and lock beans are turned into a QvDeviceUnlockQrCodeInfo, which
 * comes back to handleQrCodeResult as a QvResult. Results go into the static QrCodeStore.qrCodes
 * list, which the adapter reads and the detail screen searches by each code's info string.
 * onNewIntent can drop one code from that list by its info string.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.QrCodeAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.QvResult;
import com.taltalia.bell.common.RequestHelper;
import com.taltalia.bell.common.TypedResultCallback;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.gson.JsonHelper;
import com.taltalia.bell.entity.gson.response.GetDeviceUnlockQrCodeInfoResponse;
import com.taltalia.bell.entity.qrCodeUnlock.QrCodeStore;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceUnlockQrCodeInfo;
import com.taltalia.bell.widget.FontTextView;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.TimeUtils;

import java.util.List;

public class DeviceUnlockQrCodeActivity extends BaseActivity {

    /**
     * Shows either the "no codes" text or the "codes exist" text; showQrCodes picks which after
     * each load.
     */
    @BindView(R.id.tv_exist_qr_code)
    TextView tvHint;

    @BindView(R.id.rv_exist_qr_code)
    RecyclerView rvQrCode;

    @BindView(R.id.srl_main)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.tv_title_edit)
    FontTextView tvTitleCenterText;

    /**
     * Built over the shared QrCodeStore.qrCodes list, so showQrCodes and onNewIntent change that
     * list first and then call notifyDataSetChanged on this adapter.
     */
    private QrCodeAdapter qrCodeAdapter;
    /**
     * Read from the launching intent. Every request and every child screen this activity starts
     * reuses it.
     */
    private DeviceBean device;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_unlock_qr_code;
    }

    @Override
    protected void initListeners() {
        // The launching intent must carry a DeviceBean under "dev_info". The next line
        // dereferences it right away, and fetchQrCodes sends it with each request.
        device = getIntent().getParcelableExtra("dev_info");
        tvTitleCenterText.setText(String.format("%s %s", device.getDeviceName(), getString(R.string.key_unlock_qr_code)));
    }

    @Override
    protected void initViews() {
        LinearLayoutManager recyclerviewLayoutManager = new LinearLayoutManager(this);
        recyclerviewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvQrCode.setLayoutManager(recyclerviewLayoutManager);
        // The adapter is handed the static store list rather than a list of its own, so the detail
        // screen and this screen see the same QrCode objects.
        qrCodeAdapter = new QrCodeAdapter(this, QrCodeStore.qrCodes);
        rvQrCode.setAdapter(qrCodeAdapter);
    }

    @Override
    protected void initData() {
        // Uses qrCodeAdapter, so initViews must have created the adapter before this runs.
        qrCodeAdapter.setOnQrCodeClickListener(this::onQrCodeClicked);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Passes only the info string, not the QrCode. The detail screen uses it as a key into
     * QrCodeStore, so the code must still be in the store when that screen opens.
     */
    private void onQrCodeClicked(QvDeviceUnlockQrCodeInfo.QrCode qrCode) {
        Intent intent = new Intent(this, DeviceUnlockQrCodeDetailActivity.class);
        intent.putExtra("dev_info", device);
        intent.putExtra("intent_unlock_qr_code_info", qrCode.getQrCodeInfo());
        startActivity(intent);
    }

    private void onRefresh() {
        refreshQrCodes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the return from the add and detail screens, so codes
        // created or changed there show up without a manual refresh.
        refreshQrCodes();
    }

    @OnClick({R.id.iv_left, R.id.iv_right, R.id.tv_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                gotoMainTab();
                break;
            case R.id.tv_add: {
                Intent intent = new Intent(this, DeviceAddUnlockQrCodeActivity.class);
                intent.putExtra("dev_info", device);
                // Request code 0 is matched in onActivityResult, which only logs; the list itself
                // is reloaded by onResume.
                startActivityForResult(intent, 0);
                break;
            }
            default: break;
        }
    }

    public void showQrCodes(List<QvDeviceUnlockQrCodeInfo.QrCode> qrCodes) {
        // Cleared before the check, so a null or empty reply leaves the store empty instead of
        // keeping stale codes.
        QrCodeStore.qrCodes.clear();

        if (qrCodes == null || qrCodes.size() < 1) {
            tvHint.setText(R.string.key_no_qr_unlock);
        } else {
            tvHint.setText(R.string.key_exist_qr_unlock);
            QrCodeStore.qrCodes.addAll(qrCodes);
        }

        qrCodeAdapter.notifyDataSetChanged();
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Removes the first stored code whose info string equals the "intent_unlock_qr_code_info"
     * extra. With no extra, nothing changes. With no match, the list stays the same but the
     * adapter is still notified.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String qrCodeInfo = intent.getStringExtra("intent_unlock_qr_code_info");
        if (qrCodeInfo != null) {
            for (QvDeviceUnlockQrCodeInfo.QrCode qrCode : QrCodeStore.qrCodes) {
                if (qrCodeInfo.equals(qrCode.getQrCodeInfo())) {
                    QrCodeStore.qrCodes.remove(qrCode);
                    // Leaving the for-each right after remove means the iterator never advances
                    // over the changed list, which would otherwise throw
                    // ConcurrentModificationException.
                    break;
                }
            }
            qrCodeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && data != null) {
            Logger.info("create qr code unlock success");
        }
    }

    /**
     * A reply can arrive after the screen has closed. In that case it is dropped before any view
     * is touched, and the spinner is left alone.
     */
    private void handleQrCodeResult(QvResult<QvDeviceUnlockQrCodeInfo> result) {
        if (isActivityGone()) {
            Logger.info("activity is destroyed");
            return;
        }
        setRefreshing(false);

        // A non-zero code is either the device's error number or -3 for a failed request. Either
        // way showErrorByCode handles it and the list is left as it was.
        if (result.getCode() != 0) {
            showErrorByCode(result.getCode());
            return;
        }

        showQrCodes(result.getResult().getQrCodes());
    }

    /**
     * Turns the spinner on before the request. handleQrCodeResult turns it off on both success and
     * error.
     */
    public void refreshQrCodes() {
        setRefreshing(true);
        fetchQrCodes(this::handleQrCodeResult);
    }

    public void fetchQrCodes(TypedResultCallback<QvDeviceUnlockQrCodeInfo> callback) {
        Object content = JsonHelper.getUnlockQrCode();
        RequestHelper.sendRequest(device, content, GetDeviceUnlockQrCodeInfoResponse.class, new ProgressDialogCallback() {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                GetDeviceUnlockQrCodeInfoResponse response = (GetDeviceUnlockQrCodeInfoResponse) o;
                // An error value of 0 means the content can be read. Any other value is passed on
                // as the QvResult code without touching the content.
                if (response.getBody().getError() == 0) {
                    QvDeviceUnlockQrCodeInfo qrCodeInfo = new QvDeviceUnlockQrCodeInfo();
                    // The reply's url goes into the info's name; only the qrCodes list of this
                    // object is read by handleQrCodeResult.
                    qrCodeInfo.setName(response.getBody().getContent().getUrl());
                    for (GetDeviceUnlockQrCodeInfoResponse.BodyBean.ContentBean.QrcodesBean qrcodesBean : response.getBody().getContent().getQrcodes()) {
                        QvDeviceUnlockQrCodeInfo.QrCode qrCode = new QvDeviceUnlockQrCodeInfo.QrCode();
                        qrCode.setName(qrcodesBean.getName());
                        for (GetDeviceUnlockQrCodeInfoResponse.BodyBean.ContentBean.QrcodesBean.ChannelsBean channelsBean : qrcodesBean.getChannels()) {

                            QvDeviceUnlockQrCodeInfo.Channel channel = new QvDeviceUnlockQrCodeInfo.Channel();
                            channel.setNumber(channelsBean.getNumber());
                            channel.setName(channelsBean.getName());

                            for (GetDeviceUnlockQrCodeInfoResponse.BodyBean.ContentBean.QrcodesBean.ChannelsBean.LocksBean locksBean : channelsBean.getLocks()) {
                                QvDeviceUnlockQrCodeInfo.Lock lock = new QvDeviceUnlockQrCodeInfo.Lock();
                                lock.setNumber(locksBean.getNumber());
                                // The lock's describe field takes the reply's name, and numbers
                                // takes its usenum.
                                lock.setDescribe(locksBean.getName());
                                lock.setNumbers(locksBean.getUsenum());
                                channel.getLocks().add(lock);
                            }
                            qrCode.getChannels().add(channel);
                        }

                        qrCode.setStartTime(qrcodesBean.getStarttime());

                        qrCode.setTimes(qrcodesBean.getTimes());
                        // A remaining period sent by the device is used as it is; only when it is
                        // missing is it worked out locally from start time and duration.
                        if (qrcodesBean.getRemainperiod() != null) {
                            qrCode.setValidTime(qrcodesBean.getRemainperiod());
                        } else {
                            // remaining minutes derived from start time plus duration
                            long expireTime = TimeUtils.parseUtcDateTime(qrCode.getStartTime()) + qrCode.getTimes() * 60 * 1000L - System.currentTimeMillis();
                            // Example: start 10:00 UTC, times 120, now 10:30:30 gives 5,370,000 ms
                            // left, rounded up to 90 minutes, so a partial minute counts as a whole
                            // one; an exact minute stays as it is and an expired code gives 0 or less.
                            qrCode.setValidTime((expireTime + 59999) / 60000);
                        }

                        qrCode.setQrCodeInfo(qrcodesBean.getQrcodeinfo());
                        qrCodeInfo.getQrCodes().add(qrCode);
                    }
                    callback.onResult(new QvResult<>(qrCodeInfo));
                } else {
                    callback.onResult(new QvResult<>(response.getBody().getError()));
                }
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                // A failed request is reported as code -3, so handleQrCodeResult shows an error
                // instead of clearing the list.
                callback.onResult(new QvResult<>(-3));
            }
        });
    }
}
