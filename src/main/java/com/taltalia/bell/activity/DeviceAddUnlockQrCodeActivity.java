/*
 * Runs a screen that either creates a new unlock QR code for a device or shows an existing one for
 * renaming or deletion, chosen by whether QrCodeStore finds a code for the intent's string.
 * initListeners reads the intent extras, fills the channel list through requestChannels and sets
 * the inputs for the chosen mode. Button clicks go through onViewClicked to submit, modifyName or
 * deleteQrCodes. Each of those sends its request to the stored device through RequestHelper and
 * finishes through an on*Success method. The fields qrCode, device and unlockChannels are shared
 * by all of these paths.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.QrCodeAdapter;
import com.taltalia.bell.adapter.UnlockQrCodeAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.QvResult;
import com.taltalia.bell.common.RequestHelper;
import com.taltalia.bell.common.ResultCallback;
import com.taltalia.bell.common.TypedResultCallback;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.gson.JsonHelper;
import com.taltalia.bell.entity.gson.response.CommonJsonResponse;
import com.taltalia.bell.entity.gson.response.CreateUnlockQrCodeInfoResp;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceCreateUnlockQrCodeInfo;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceCreateUnlockQrCodeInfoResp;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceModifyUnlockQrCodeName;
import com.taltalia.bell.entity.qrCodeUnlock.QvDeviceUnlockQrCodeInfo;
import com.taltalia.bell.entity.qrCodeUnlock.QrCodeStore;
import com.taltalia.bell.entity.qrCodeUnlock.UnlockChannelBean;
import com.taltalia.bell.widget.FontTextView;
import com.taltalia.bell.widget.TimePickerDialog;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode is fixed once initListeners runs: a null qrCode means create mode, and a non-null one
 * means modify mode, where only the name can be edited.
 */
public class DeviceAddUnlockQrCodeActivity extends BaseActivity {
    @BindView(R.id.ll_all_unlock)
    LinearLayout llAllUnlock;
    @BindView(R.id.rv_channel_list)
    RecyclerView rvChannelList;
    @BindView(R.id.bt_delete)
    Button btDelete;
    @BindView(R.id.et_qr_code_name)
    EditText etQrCodeName;
    @BindView(R.id.et_qr_code_limited)
    EditText etQrCodeUseNum;
    @BindView(R.id.iv_unlimited)
    ImageView ivUnlimited;
    @BindView(R.id.tv_qr_code_validity_day)
    TextView tvDay;
    @BindView(R.id.tv_qr_code_validity_hour)
    TextView tvHour;
    @BindView(R.id.tv_qr_code_validity_minute)
    TextView tvMinute;
    @BindView(R.id.iv_forever)
    ImageView ivForever;
    @BindView(R.id.cl_time)
    ConstraintLayout clTime;
    @BindView(R.id.tv_title_edit)
    FontTextView tvTitleCenterText;

    /**
     * When set, submit sends a use count of -1 and ignores the count field.
     */
    private boolean unlimited;
    /**
     * When set, submit sends -1 minutes and ignores the day, hour and minute fields.
     */
    private boolean forever;
    /**
     * Chooses between modifyName and submit when OK is pressed.
     */
    private boolean isModify;
    private UnlockQrCodeAdapter adapter;
    private TimePickerDialog timePicker;
    private DeviceBean device;
    private QvDeviceUnlockQrCodeInfo.QrCode qrCode;
    /**
     * This same list instance is handed to the adapter, so setChannels changes its contents in
     * place rather than replacing it.
     */
    private List<UnlockChannelBean> unlockChannels = new ArrayList<>();
    /**
     * Each option list starts at 0, so a picker index equals the number it shows, and the text
     * views can be parsed straight back into indices.
     */
    private List<String> dayOptions = new ArrayList<>();
    private List<String> hourOptions = new ArrayList<>();
    private List<String> minuteOptions = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code_unlock_add;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvChannelList.setLayoutManager(manager);
        // Names are capped at 20 characters as they are typed.
        etQrCodeName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        timePicker = new TimePickerDialog(this);
        // The day, hour and minute pickers offer 0–29, 0–23 and 0–59.
        fillRange(0, 29, dayOptions);
        fillRange(0, 23, hourOptions);
        fillRange(0, 59, minuteOptions);
        timePicker.setOptions(dayOptions, hourOptions, minuteOptions);
        // The picker reports indices, which are mapped back to strings. For example, index 7 in
        // dayOptions is "7".
        timePicker.setOnClickListener((day, hour, minute) -> {
            tvDay.setText(dayOptions.get(day));
            tvHour.setText(hourOptions.get(hour));
            tvMinute.setText(minuteOptions.get(minute));
        });
    }

    /**
     * Appends start through end inclusive as strings, so fillRange(0, 23) adds 24 entries, "0" to
     * "23". Nothing is added when start is greater than end.
     */
    private void fillRange(int start, int end, List<String> list) {
        while (start <= end) {
            list.add(String.valueOf(start));
            start++;
        }
    }

    @Override
    protected void initListeners() {
        // Every request method sends to this device.
        device = getIntent().getParcelableExtra("dev_info");
        qrCode = QrCodeStore.findQrCode(getIntent().getStringExtra("intent_unlock_qr_code_info"));
        // The adapter is told whether this is create mode.
        adapter = new UnlockQrCodeAdapter(unlockChannels, qrCode == null);
        tvTitleCenterText.setText(qrCode == null ? R.string.key_new_unlock_qr_code : R.string.key_modify_unlock_qr_code);
        rvChannelList.setAdapter(adapter);
        if (qrCode == null) {
            // Create-mode defaults are one use and 0 days, 0 hours, 5 minutes, so pressing OK at
            // once submits 5 minutes.
            etQrCodeUseNum.setText(String.valueOf(1));
            tvMinute.setText(String.valueOf(5));
            tvHour.setText(String.valueOf(0));
            tvDay.setText(String.valueOf(0));
            loadChannels();
            setInputsEnabled(true);
            isModify = false;
            etQrCodeUseNum.setInputType(InputType.TYPE_CLASS_NUMBER);
            btDelete.setVisibility(View.GONE);
        } else {
            btDelete.setVisibility(View.VISIBLE);
            loadChannelStates(qrCode);
            // Disabled views dispatch no clicks, so the unlimited and forever toggles and the time
            // row do nothing in modify mode.
            setInputsEnabled(false);
            // The use count is recovered from the display text that QrCodeAdapter builds, not from
            // a numeric field.
            String desc = QrCodeAdapter.describeLocks(this, qrCode).toString();
            if (getString(R.string.key_unlimited).equals(desc)) {
                unlimited = true;
                updateUnlimitedView();
            } else {
                // TYPE_NULL stops a keyboard from opening on the read-only count field.
                etQrCodeUseNum.setInputType(InputType.TYPE_NULL);
                int index = desc.indexOf(getString(R.string.key_times));
                // The count is the text before the "times" string, minus one more character. If
                // the display text were "3 times", index is 2 and the result is "3". When the
                // string is not found, the field is left blank.
                etQrCodeUseNum.setText(index == -1 ? "" : desc.substring(0, index - 1));
            }
            // -1 stands for no expiry, which is the same value submit sends when forever is on.
            if (qrCode.getTimes() == -1) {
                forever = true;
                updateForeverView();
            } else {
                // Remaining validity in minutes, split into days, hours and minutes
                long startTime = TimeUtils.parseUtcDateTime(qrCode.getStartTime());
                long currentTime = System.currentTimeMillis();
                // Remaining milliseconds are the start time plus the allowed minutes, minus now.
                long sumTime = startTime + qrCode.getTimes() * 60 * 1000L - currentTime;
                // A partial minute is rounded up, so 3,599,000 ms becomes 60 and 3,600,000 ms stays
                // 60. An expired code gives 0 or a negative value, and the max(…, 0) below clamps it.
                long time = (sumTime + 59999) / (1000 * 60);
                // For example, time 1530 gives day 1 (1440 minutes), hour 1 and minute 30. For
                // negative time, division truncates toward zero, so no part is positive.
                long day = (time / (60 * 24));
                long hour = (time - day * 24 * 60) / 60;
                long minute = time - day * 24 * 60 - hour * 60;
                Logger.info("currenttime:" + currentTime + "startTime:" + startTime + "time:" + time + "day:" + day + "hour:" + hour + "minute:" + minute);
                tvDay.setText(String.valueOf(Math.max((int) day, 0)));
                tvHour.setText(String.valueOf(Math.max((int) hour, 0)));
                tvMinute.setText(String.valueOf(Math.max((int) minute, 0)));
            }
            etQrCodeName.setText(qrCode.getName());
            // The cursor is placed after the name. Any failure here, such as a null name, is only
            // logged so the screen still opens.
            try {
                etQrCodeName.setSelection(qrCode.getName().length());
            } catch (Exception e) {
                Logger.logThrowable(e);
            }
            isModify = true;
        }
    }

    @OnClick({R.id.bt_delete, R.id.bt_ok,
            R.id.iv_unlimited, R.id.iv_left, R.id.cl_time, R.id.iv_right, R.id.iv_forever})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.bt_delete:
                // This button is visible only in modify mode, so qrCode is non-null here.
                deleteQrCodes(qrCode.getQrCodeInfo());
                break;
            case R.id.iv_right:
                gotoMainTab();
                break;
            case R.id.bt_ok:
                // An empty name is rejected before either the rename or the create path.
                if (etQrCodeName.getText().toString().length() < 1) {
                    showError(R.string.key_no_name_hint);
                    return;
                }
                if (isModify) {
                    modifyName(qrCode, etQrCodeName.getText().toString());
                } else {
                    submit();
                }
                break;
            case R.id.iv_unlimited:
                // The flag flips and the switch image and enabled state are redrawn to match.
                unlimited = !unlimited;
                updateUnlimitedView();
                break;
            case R.id.iv_forever:
                forever = !forever;
                updateForeverView();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.cl_time:
                // Blank fields count as 0. The current values become the picker's indices, which
                // works because every option list starts at 0.
                String day = tvDay.getText().toString();
                int dayInt = day.equals("") ? 0 : Integer.parseInt(day);
                String hour = tvHour.getText().toString();
                int hourInt = hour.equals("") ? 0 : Integer.parseInt(hour);
                String minuteString = tvMinute.getText().toString();
                int minuteInt = minuteString.equals("") ? 0 : Integer.parseInt(minuteString);
                timePicker.setSelectedTime(dayInt, hourInt, minuteInt);
                timePicker.show();
                break;
            default:
                break;
        }
    }

    /**
     * Refills the list the adapter already holds, then tells it to redraw.
     */
    public void setChannels(List<UnlockChannelBean> channels) {
        unlockChannels.clear();
        unlockChannels.addAll(channels);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the created code to the calling screen as a RESULT_OK extra, then closes.
     */
    public void onCreateSuccess(QvDeviceUnlockQrCodeInfo.QrCode qrCode, String qrCodeUrl) {
        showError(R.string.key_create_success);
        Intent intent = new Intent();
        intent.putExtra("intent_share_unlock_qr_code_info_qr_code", qrCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the code list screen with the deleted code's info and the device, then closes this
     * one.
     */
    public void onDeleteSuccess() {
        showError(R.string.key_thumbnail_delete_success);
        Intent intent = new Intent(this, DeviceUnlockQrCodeActivity.class);
        intent.putExtra("intent_unlock_qr_code_info", qrCode.getQrCodeInfo());
        intent.putExtra("dev_info", device);
        startActivity(intent);
        finish();
    }


    /**
     * modifyName has already set the new name on qrCode before this runs.
     */
    public void onModifySuccess() {
        showError(R.string.key_modify_success);
        finish();
    }

    private void updateUnlimitedView() {
        ivUnlimited.setImageResource(unlimited ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
        etQrCodeUseNum.setEnabled(!unlimited);
    }

    private void updateForeverView() {
        ivForever.setImageResource(forever ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
        clTime.setEnabled(!forever);
        tvDay.setEnabled(!forever);
        tvHour.setEnabled(!forever);
        tvMinute.setEnabled(!forever);
    }

    /**
     * Builds the use count and total minutes from the form. -1 marks unlimited or forever, and 0
     * is rejected. For example, 1 day 2 hours 5 minutes gives 1440 + 120 + 5 = 1565.
     */
    private void submit() {
        int useCount;
        if (unlimited) {
            useCount = -1;
        } else {
            String s = etQrCodeUseNum.getText().toString();
            useCount = s.equals("") ? 0 : Integer.parseInt(s);
        }
        int minutes;
        if (forever) {
            minutes = -1;
        } else {
            String day = tvDay.getText().toString();
            int dayInt = day.equals("") ? 0 : Integer.parseInt(day);
            String hour = tvHour.getText().toString();
            int hourInt = hour.equals("") ? 0 : Integer.parseInt(hour);
            String minuteString = tvMinute.getText().toString();
            int minuteInt = minuteString.equals("") ? 0 : Integer.parseInt(minuteString);
            minutes = dayInt * 24 * 60 + hourInt * 60 + minuteInt;
        }
        if (useCount == 0 || minutes == 0) {
            showError(R.string.key_add_qr_code_input_error);
        } else {
            createQrCode(etQrCodeName.getText().toString(), useCount, minutes, unlockChannels);
        }
    }

    /**
     * Called with false in modify mode so that only the name stays editable.
     */
    private void setInputsEnabled(boolean enabled) {
        etQrCodeUseNum.setEnabled(enabled);
        ivUnlimited.setEnabled(enabled);
        ivForever.setEnabled(enabled);
        tvDay.setEnabled(enabled);
        tvHour.setEnabled(enabled);
        tvMinute.setEnabled(enabled);
        clTime.setEnabled(enabled);
    }

    /**
     * The list is only replaced when the result holds at least one channel.
     */
    public void loadChannels() {
        requestChannels(e -> {
            if (e.getResult().size() > 0) {
                setChannels(e.getResult());
            }
        });
    }

    // Builds the fixed channel list: one camera with one lock
    private void requestChannels(TypedResultCallback<List<UnlockChannelBean>> callback) {
        List<UnlockChannelBean> list = new ArrayList<>();
        for (int i = 1; i <= 1; i++) {
            UnlockChannelBean channel = new UnlockChannelBean();
            channel.setChannelNum(i);
            channel.setChannelName("cam" + i);
            UnlockChannelBean.UnlockLockBean lockBean = new UnlockChannelBean.UnlockLockBean();
            lockBean.setLockNum(1);
            lockBean.setLockName("lock" + 1);
            lockBean.setSelected(false);
            channel.getLocks().add(lockBean);
            list.add(channel);
        }
        // The callback runs synchronously, before requestChannels returns.
        callback.onResult(new QvResult<>(list));
    }

    /**
     * Overlays a saved code onto the default list, matching by channel number. It copies the
     * channel name and marks each saved lock selected under its saved description. Saved channels
     * with no matching number are skipped, and the search stops at the first match.
     */
    public void loadChannelStates(QvDeviceUnlockQrCodeInfo.QrCode qrcode) {
        requestChannels(e -> {
            List<UnlockChannelBean> list = e.getResult();
            for (QvDeviceUnlockQrCodeInfo.Channel channel : qrcode.getChannels()) {
                for (UnlockChannelBean channelBean : list) {
                    if (channelBean.getChannelNum() == channel.getNumber()) {
                        channelBean.setChannelName(channel.getName());
                        for (QvDeviceUnlockQrCodeInfo.Lock lock : channel.getLocks()) {
                            channelBean.setLockSelected(lock.getNumber(), true);
                            channelBean.setLockName(lock.getNumber(), lock.getDescribe());
                        }
                        break;
                    }
                }
            }
            setChannels(list);
        });
    }

    /**
     * Only selected locks are sent. A channel with no selected lock is left out, and if no channel
     * is left the request is not sent. The start time is now, times is in minutes and numbers is
     * the use count.
     */
    public void createQrCode(String name, int numbers, int times, List<UnlockChannelBean> unlocks) {
        showProgress();
        List<QvDeviceCreateUnlockQrCodeInfo.Channel> channels = new ArrayList<>();
        for (UnlockChannelBean channelBean : unlocks) {
            List<QvDeviceCreateUnlockQrCodeInfo.Lock> locks = new ArrayList<>();
            for (UnlockChannelBean.UnlockLockBean lockBean : channelBean.getLocks()) {
                if (lockBean.isSelected()) {
                    QvDeviceCreateUnlockQrCodeInfo.Lock lock = new QvDeviceCreateUnlockQrCodeInfo.Lock();
                    lock.setNumber(lockBean.getLockNum());
                    lock.setName(lockBean.getLockName());
                    locks.add(lock);
                }
            }
            if (locks.size() > 0) {
                QvDeviceCreateUnlockQrCodeInfo.Channel channel = new QvDeviceCreateUnlockQrCodeInfo.Channel();
                channel.setNumber(channelBean.getChannelNum());
                channel.setName(channelBean.getChannelName());
                channel.setLocks(locks);
                channels.add(channel);
            }
        }
        if (channels.size() <= 0) {
            dismissProgress();
            showError(R.string.key_no_select_lock_hint);
            return;
        }
        QvDeviceCreateUnlockQrCodeInfo qrCode = new QvDeviceCreateUnlockQrCodeInfo();
        qrCode.setName(name);
        qrCode.setChannels(channels);
        qrCode.setTimes(times);
        qrCode.setStartTime(TimeUtils.getCurrentTime());
        qrCode.setNumbers(numbers);


        requestCreateQrCode(qrCode, e -> {
            // When the screen is already gone, the callback returns without touching views or the
            // progress dialog.
            if (isActivityGone()) {
                Logger.info("activity is destroyed");
                return;
            }
            dismissProgress();
            if (e.getCode() != 0) {
                showErrorByCode(e.getCode());
                return;
            }

            // The saved code is rebuilt from the request, with the device's returned QR info
            // attached.
            QvDeviceUnlockQrCodeInfo.QrCode createdQrCode = qrCode.toQrCode();
            createdQrCode.setQrCodeInfo(e.getResult().getQrCodeInfo());
            onCreateSuccess(createdQrCode, e.getResult().getUrl());
        });
    }

    public void deleteQrCodes(String qrCodeInfo) {
        showProgress();
        List<String> list = new ArrayList<>();
        // The delete request takes a list, so the single code is wrapped in one.
        list.add(qrCodeInfo);
        requestDeleteQrCodes(list, errorCode -> {
            if (isActivityGone()) {
                Logger.info("activity is destroyed");
                return;
            }
            dismissProgress();
            if (errorCode == 0) {
                onDeleteSuccess();
            } else {
                showErrorByCode(errorCode);
            }
        });
    }

    public void modifyName(QvDeviceUnlockQrCodeInfo.QrCode qrCode, String name) {
        showProgress();
        String qrCodeInfo = qrCode.getQrCodeInfo();
        QvDeviceModifyUnlockQrCodeName modify = new QvDeviceModifyUnlockQrCodeName();
        modify.setQrCode(qrCodeInfo);
        modify.setName(name);

        requestModifyName(modify, errorCode -> {
            if (isActivityGone()) {
                Logger.info("activity is destroyed");
                return;
            }
            dismissProgress();
            if (errorCode == 0) {
                // The local qrCode is renamed only after the device reports success.
                qrCode.setName(name);
                onModifySuccess();
            } else {
                showErrorByCode(errorCode);
            }
        });
    }

     /**
      * A non-zero error in the response body is passed on as the result code, and a transport
      * failure is reported as -3. On success the new QR info and URL are copied into a response
      * object.
      */
     public void requestCreateQrCode(QvDeviceCreateUnlockQrCodeInfo qrCode, TypedResultCallback<QvDeviceCreateUnlockQrCodeInfoResp> callback) {
        Object body = JsonHelper.setUnlockQrCodeInfoRequest(qrCode);
        RequestHelper.sendRequest(device, body, CreateUnlockQrCodeInfoResp.class, new ProgressDialogCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                CreateUnlockQrCodeInfoResp resp = (CreateUnlockQrCodeInfoResp) object;
                if (resp.getBody().getError() != 0) {
                    callback.onResult(new QvResult<>(resp.getBody().getError()));
                    return;
                }
                QvDeviceCreateUnlockQrCodeInfoResp response = new QvDeviceCreateUnlockQrCodeInfoResp();
                response.setQrCodeInfo(resp.getBody().getContent().getNewqrcode());
                response.setUrl(resp.getBody().getContent().getUrl());
                callback.onResult(new QvResult<>(response));
            }

            @Override
            public void onFailure(Object message) {
                super.onFailure(message);
                callback.onResult(new QvResult<>(-3));
            }
        });
    }

    /**
     * RequestHelper.createCallback turns the common response into the int error code that
     * deleteQrCodes checks against 0.
     */
    public void requestDeleteQrCodes(List<String> list, ResultCallback callback) {
        Object body = JsonHelper.setDeleteUnlockQrCodesRequest(list);
        RequestHelper.sendRequest(device, body, CommonJsonResponse.class, RequestHelper.createCallback(callback));
    }

    /**
     * The result reaches modifyName as an int error code, where 0 means success.
     */
    public void requestModifyName(QvDeviceModifyUnlockQrCodeName modify, ResultCallback callback) {
        Object body = JsonHelper.setModifyUnlockQrCodeNameRequest(modify);
        RequestHelper.sendRequest(device, body, CommonJsonResponse.class, RequestHelper.createCallback(callback));
    }

}
