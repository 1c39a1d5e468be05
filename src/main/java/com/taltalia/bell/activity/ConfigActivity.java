/*
 * Shows and edits the settings of one device, which it looks up by the gid passed in the intent.
 * On creation it opens a DeviceClient connection and queues a capability request and then a
 * version request. Their replies update the device object, the database, the QR-code row and the
 * upgrade icon. Taps arrive in onClick and branch to push-setting commands, a bit-stream change
 * through DeviceController, a lock-number choice saved to BellDatabase, or other screens that
 * receive the device as the "dev_info" extra. The device field and the ringAlertOn/moveAlertOn
 * flags are shared state: onResume reloads device, and refreshSwitchIcons rederives both flags
 * after every push result.
 */
package com.taltalia.bell.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.SelectableListAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.ViewCallback;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.BaseDialog;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.device2.DeviceClient;
import com.taltalia.bell.device2.DeviceController;
import com.taltalia.bell.device2.PacketParsers;
import com.taltalia.bell.device2.PacketTypes;
import com.taltalia.bell.device2.ResultCallback;
import com.taltalia.bell.device2.StatusCallback;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.push.PushManager;
import com.taltalia.bell.utils.AppUtils;
import com.taltalia.bell.view.UpgradeDialogHelper;
import com.taltalia.core.util.BiometricAuthHelper;
import com.taltalia.core.util.LogSender;
import com.taltalia.core.util.Logger;

import java.util.Arrays;

/**
 * BaseActivity's hooks are called here in the order initViews, initData, initListeners. In this
 * class initData attaches the click listeners and initListeners loads the device and starts the
 * connection.
 */
public class ConfigActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 铃声开关
     */
    private ImageView ringAlertSwitch;
    /**
     * 移动侦测开关
     */
    private ImageView moveAlertSwitch;
    /**
     * 移动侦测和铃声开关是否开启
     */
    private boolean ringAlertOn, moveAlertOn;
    /**
     * 输出视频类型索引
     */
    private int bitStreamIndex = 0;

    /**
     * Created by connectDevice and set back to null when the user cancels its progress dialog, so
     * later code must check it for null.
     */
    private DeviceClient deviceConnection;

    private ImageView upgradeIcon;
    /**
     * Set from the version reply; upgradeName and upgradeVersion are joined as "name,version" into
     * the device's version.
     */
    private String upgradeName;
    private String upgradeVersion;

    /**
     * Replaced in onResume with a fresh lookup by devGid, so changes saved by child screens show
     * up on return; openActivity hands this object to those screens.
     */
    private DeviceBean device;
    private String devGid;

    /**
     * Three labels indexed 0 to 2. The same index is sent to the device as the bit-stream code and
     * kept in bitStreamIndex to preselect the dialog row.
     */
    private String[] bitStreamNames;
    /**
     * Holds the exact array element for the chosen code, so the reply handler can find the index
     * again by comparing references.
     */
    private String currentBitStream;
    /**
     * Row p of the lock dialog stands for lock number p + 1, which is the value stored on the
     * device and in the database.
     */
    private String[] lockNumbers = new String[]{"1","2"};
    private String[] talkModes = new String[2];

    private ImageView backButton;
    private LinearLayout editLayout, doorPasswordLayout;
    private TextView syncTimeButton, deleteDeviceButton,lockNumText;
    private LinearLayout wifiConfigLayout, bitStreamSwitchLayout,lockNumLayout;
    private LinearLayout upgradeLayout, shareLayout, qrCodeLayout, unlockSettingLayout;
    private TextView bitStreamText, devNameText;
    private RelativeLayout ringAlertLayout;
    /**
     * Only the most recent selection dialog. The close text and the list click both dismiss
     * whatever this field holds when they run.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("onCreate()");
        setContentView(R.layout.activity_config);
        // Views must be looked up first, because initData attaches listeners to them and
        // initListeners writes into them.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        upgradeIcon = findViewById(R.id.upgrade_icon);
        lockNumLayout =findViewById(R.id.ll_select_lock_num);
        backButton = findViewById(R.id.iv_back);
        editLayout = findViewById(R.id.linearLayout1);
        doorPasswordLayout = findViewById(R.id.linearLayout2);
        syncTimeButton = findViewById(R.id.bt_syn_time);
        deleteDeviceButton = findViewById(R.id.bt_del_device);
        wifiConfigLayout = findViewById(R.id.llConfigWIFI);
        ringAlertLayout = findViewById(R.id.rl_ring_alert);
        ringAlertSwitch = findViewById(R.id.iv_ring_alert);
        moveAlertSwitch = findViewById(R.id.iv_move_alert);
        devNameText = findViewById(R.id.tv_dev_name);
        lockNumText= findViewById(R.id.tv_lock_num);
        bitStreamSwitchLayout = findViewById(R.id.ll_bit_str_switch);
        bitStreamText = findViewById(R.id.tv_bit_str_cur);
        upgradeLayout = findViewById(R.id.upgrade_linearLayout);
        shareLayout = findViewById(R.id.ll_share_device);
        qrCodeLayout = findViewById(R.id.ll_unlock_qrcode);
        unlockSettingLayout = findViewById(R.id.ll_unlock_setting);
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        doorPasswordLayout.setOnClickListener(this);
        syncTimeButton.setOnClickListener(this);
        deleteDeviceButton.setOnClickListener(this);
        lockNumLayout.setOnClickListener(this);
        wifiConfigLayout.setOnClickListener(this);
        ringAlertSwitch.setOnClickListener(this);
        moveAlertSwitch.setOnClickListener(this);
        bitStreamSwitchLayout.setOnClickListener(this);
        upgradeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        unlockSettingLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The rest of the screen relies on this gid resolving to a device, because device is used
        // without a null check from here on.
        devGid = getIntent().getStringExtra("dev_info_gid");
        device = DeviceManager.getInstance().findDevice(this, devGid, 2);
        Logger.info(device.toString());

        // Label order must match the codes 0, 1 and 2 that switchBitStreamMode sends for each row.
        bitStreamNames = new String[3];
        bitStreamNames[0] = getResources().getString(R.string.DM_Preview_AoWithVo_20);
        bitStreamNames[1] = getResources().getString(R.string.DM_Preview_AoWithVo_10);
        bitStreamNames[2] = getResources().getString(R.string.DM_Preview_PicWithVo);
        talkModes[0] = getResources().getString(R.string.DM_Push_Talk);
        talkModes[1] = getResources().getString(R.string.DM_Full_duplex_Speech);
        // Switches are drawn from the stored push setting right away, before the device has been
        // reached.
        refreshSwitchIcons();
        // Connects with the stored password, handle 0 and the flag off. Cancelling the progress
        // dialog stops the queued tasks and drops the client.
        connectDevice(device.getPassword(), 0, false, new ProgressDialogCallback(this) {
            @Override
            public void onLoadCancel() {
                super.onLoadCancel();
                deviceConnection.stopAllTasks();
                deviceConnection = null;
            }
        });
        shareLayout.setVisibility(View.VISIBLE);
        // First drawn from the stored validation flag; the capability reply may change it once the
        // device answers.
        qrCodeLayout.setVisibility(device.isValidation() ? View.VISIBLE : View.GONE);
        unlockSettingLayout.setVisibility(BiometricAuthHelper.canAuthenticate() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen closes the device connection and drops its pending tasks.
        if (deviceConnection != null) {
            deviceConnection.stopAllTasks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lookup is repeated on every resume so the name and lock number shown reflect edits made
        // in EditActivity or elsewhere.
        device = DeviceManager.getInstance().findDevice(this, devGid, 2);
        if(!TextUtils.isEmpty(device.getLockNum())){
            lockNumText.setText(device.getLockNum());
        }else {
            // With no stored lock number the label falls back to "1", which matches the default
            // the lock dialog preselects.
            lockNumText.setText("1");
        }
        devNameText.setText(device.getDeviceName());
        // Passing false refreshes the upgrade icon only; a required upgrade does not open the
        // dialog on resume.
        refreshConnectionState(false);
        refreshSwitchIcons();
    }

    /**
     * 刷新开关图标
     */
    private void refreshSwitchIcons() {
        // 推送设置值: 0 铃声, 1 移动侦测, 2 铃声和移动侦测, 3 关闭
        if (device.getPushSetting() == 0 ||
                device.getPushSetting() == 2) {
            // Each flag is set next to its icon, so the flags always match what is drawn. For
            // example, setting 2 turns both on and setting 3 turns both off.
            ringAlertSwitch.setImageResource(R.drawable.btn_switch_on);
            ringAlertOn = true;
        } else {
            ringAlertSwitch.setImageResource(R.drawable.btn_switch_off);
            ringAlertOn = false;
        }
        if (device.getPushSetting() == 1 ||
                device.getPushSetting() == 2) {
            moveAlertSwitch.setImageResource(R.drawable.btn_switch_on);
            moveAlertOn = true;
        } else {
            moveAlertSwitch.setImageResource(R.drawable.btn_switch_off);
            moveAlertOn = false;
        }
    }

    /**
     * 获取{@link LayoutInflater}对象
     *
     * @return {@link LayoutInflater}对象
     */
    public LayoutInflater getInflater() {
        // Fetches the system inflater service; showSelectDialog uses it to build the dialog
        // layout.
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 展示选择列表对话框
     *
     * @param names 数据列表
     */
    protected void showSelectDialog(String title, String[] names, int index, BaseDialog.CodeCallback callback) {
        // Builds a bottom-sheet style list dialog. index picks the row shown as selected, and
        // callback receives the tapped row position.
        LinearLayout layout = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
        TextView closeTextView = layout.findViewById(R.id.tv_adddev);
        TextView titleTextView = layout.findViewById(R.id.tv_dialog_title);
        titleTextView.setText(title);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listView = layout.findViewById(R.id.lv_adddev);
        // The list is bound before the dialog field is set. This still works because the item
        // listener reads the field only when a row is tapped.
        bindDialogList(listView, names, index, callback);
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Anchored at the bottom and stretched to full width, with the height following the list
        // content.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * 绑定对话框列表{@link ListView}类型视图
     *
     * @param listView {@link ListView}对象
     * @param datas    数据列表
     */
    private void bindDialogList(ListView listView, String[] datas, int index, BaseDialog.CodeCallback callback) {
        // The adapter starts with index marked as the selected row.
        final SelectableListAdapter listAdapter = new SelectableListAdapter(this, datas, index);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The mark moves to the tapped row and the dialog closes before the callback runs,
                // so the callback may safely open another dialog.
                listAdapter.selectedPosition = position;
                listAdapter.notifyDataSetChanged();
                dialog.dismiss();
                callback.onCode(position);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_del_device:
                // Deletion only happens after the positive button is pressed; the negative button
                // does nothing.
                AppUtils.createAlertDialogBuilder(this).setTitle(getString(R.string.DM_Confirm_to_delete))
                        .setPositiveButton(getString(R.string.DM_Device_Delete), (dialogInterface, i) -> {
                            onDeleteConfirm(dialogInterface, i);
                        })
                        .setNegativeButton(getString(R.string.CL_Cancel), (dialogInterface, i) -> {
                            onDialogNoOp(dialogInterface, i);
                        }).create().show();
                break;
            case R.id.bt_syn_time:
                // Progress is handled by ProgressDialogCallback. Cancelling it cancels every
                // pending DeviceManager request, not only this sync.
                DeviceManager.getInstance().syncTime(this, device, new ProgressDialogCallback(this) {

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        showToastById(R.string.DM_Synchronization_Success);
                    }

                    @Override
                    public void onFailure(Object data) {
                        super.onFailure(data);
                        showToastById(R.string.DM_Synchronization_Fail);
                    }

                    @Override
                    public void onLoadCancel() {
                        super.onLoadCancel();
                        DeviceManager.getInstance().cancelAll();
                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_move_alert:
                Logger.info("按下移动侦测开关按钮");
                // The cached flag decides between turning on and turning off. The push value sent
                // also depends on the ring flag.
                if (!moveAlertOn) {
                    enableMotionAlert();
                } else {
                    disableMotionAlert();
                }
                break;
            case R.id.iv_ring_alert:
                Logger.info("按下铃声开关按钮");
                if (!ringAlertOn) {
                    enableRingAlert();
                } else {
                    disableRingAlert();
                }
                break;
            case R.id.linearLayout1:
                openActivity(EditActivity.class);
                break;
            case R.id.linearLayout2:
                openActivity(DoorPasswordActivity.class);
                break;
            case R.id.llConfigWIFI:
                // The WiFi screen opens only after LogSender's permission request is granted. It
                // gets the device, its caller name, and a flag that leaves 5 GHz networks in the
                // list.
                LogSender.requestPermission(this, new LogSender.ActivityPermissionCallback(this) {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(ConfigActivity.this, WifiInfoActivity.class);
                        intent.putExtra("before", "ConfigActivity");
                        intent.putExtra("dev_info", device);
                        intent.putExtra("intent_need_exclude_5g_wifi", false);
                        ConfigActivity.this.startActivity(intent);
                    }
                });
                break;
            case R.id.ll_bit_str_switch:
                // Opens with the last confirmed mode preselected. The chosen row position goes
                // straight to switchBitStreamMode as the code.
                showSelectDialog(getResources().getString(R.string.DM_PreviewMode), bitStreamNames, bitStreamIndex, new BaseDialog.CodeCallback() {
                    @Override
                    public void onCode(int code) {
                        switchBitStreamMode(code, new ProgressDialogCallback(ConfigActivity.this) {
                            @Override
                            public void onSuccess(Object data) {
                                super.onSuccess(data);
                            }

                            @Override
                            public void onFailure(Object data) {
                                super.onFailure(data);
                            }
                        });
                    }
                });
                break;
            case R.id.ll_select_lock_num:
                // Converts the stored number to a row. For example, "2" gives index 2 and row 1,
                // while an empty value gives index 1 and row 0.
                int index=0;
                if(!TextUtils.isEmpty(device.getLockNum())){
                    index = Integer.valueOf(device.getLockNum());
                }else {
                    index=1;
                }
                showSelectDialog(getString(R.string.DM_Lock_Number), lockNumbers,index -1, new BaseDialog.CodeCallback() {
                    @Override
                    public void onCode(int code) {
                        lockNumText.setText(lockNumbers[code]);
                        // The choice is saved as code + 1, so row 0 is stored as 1. It goes both
                        // to the database through updateReserve3 and to the in-memory device.
                        BellDatabase database = new BellDatabase(ConfigActivity.this);
                        database.updateReserve3(devGid, code+1);
                        database.close();
                        int lockNumber = code + 1;
                        device.setLockNum(String.valueOf(lockNumber));
                    }
                });
                break;
            case R.id.ll_share_device:
                // Opens sharing with the device's gid and a fixed invite page address.
                shareDevice(device);
                break;
            case R.id.ll_unlock_qrcode:
                openActivity(DeviceUnlockQrCodeActivity.class);
                break;
            case R.id.upgrade_linearLayout:
                openActivity(DeviceUpgradeActivity.class);
                break;
            case R.id.ll_unlock_setting:
                openActivity(UnlockSettingActivity.class);
                break;
            default:
                break;
        }
    }

    // ==========按钮事件
    /**
     * 删除设备确认回调
     */
    private void onDeleteConfirm(DialogInterface dialog, int which) {
        // If pushes are not already off (3), they are switched off first and the device is deleted
        // only when that succeeds. Otherwise deletion happens at once.
        if (device.getPushSetting() != 3) {
            sendPushCommand(3, this::onDeletePushOffResult);
        } else {
            goToMainTab();
        }
    }

    /**
     * 推送命令结果回调
     */
    private void onDeletePushOffResult(boolean success) {
        // On failure the device is kept and the user stays on this screen with a timeout message.
        if (success) {
            // 跳转首页
            goToMainTab();
        } else {
            showToastById(R.string.DM_Connection_Timeout);
        }
    }

    /**
     * 对话框取消回调
     */
    private static void onDialogNoOp(DialogInterface dialog, int which) {
        // 空操作
    }

    /**
     * Each screen opened this way receives the current device object as the "dev_info" extra.
     */
    private void openActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        intent.putExtra("dev_info", device);
        startActivity(intent);
    }

    /**
     * 分享设备
     *
     * @param bean 设备信息
     */
    public void shareDevice(final DeviceBean bean) {
        shareDevice(bean, "https://invite.example/webs/invite_nologin/page_G0059/index.jsp");
    }

    private void shareDevice(final DeviceBean bean, final String invitedUrl) {
        // Started from BaseActivity's currentActivity with the gid, not the whole device, plus the
        // invite address.
        Intent intent = new Intent(currentActivity, ShareDeviceActivity.class);
        intent.putExtra("dev_info_gid", bean.getGid());
        intent.putExtra("intent_url", invitedUrl);
        currentActivity.startActivity(intent);
    }

    /**
     * 跳转首页
     */
    private void goToMainTab() {
        // 删除设备
        DeviceManager.getInstance().deleteDevice(this, device);
        // 跳转主页tab
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    /**
     * 网络请求切换视频输出模式
     *
     * @param code     码流索引
     * @param callback 回调
     */
    protected synchronized void switchBitStreamMode(int code, ProgressDialogCallback callback) {
        // Progress shows before the request is sent. A code outside 0 to 2 matches no case and
        // leaves currentBitStream at its previous value.
        callback.showProgress();
        switch (code) {
            case 0:
                currentBitStream = bitStreamNames[0];
                break;
            case 1:
                currentBitStream = bitStreamNames[1];
                break;
            case 2:
                currentBitStream = bitStreamNames[2];
                break;

        }
        Logger.info("switchBitStreamMode--开始切换码流" + code);
        // Sends the row position as the mode code together with the device model built from the
        // current device.
        DeviceController.getInstance(this).sendProtocolData(code, device.toDeviceModel(), new StatusCallback() {
            @Override
            public void notifyData(Object data) {
                // The success callback runs before the label changes. The reply bytes are only
                // logged.
                callback.onSuccess(data);
                Logger.info("onsuccess" + Arrays.toString((byte[]) data));
                // Reference comparison works here because currentBitStream was assigned one of
                // these same array elements above. For example, choosing code 1 sets
                // bitStreamIndex to 1 and shows that label.
                if (currentBitStream == bitStreamNames[0]) {
                    bitStreamIndex = 0;
                    bitStreamText.setText(bitStreamNames[0]);
                } else if (currentBitStream == bitStreamNames[1]) {
                    bitStreamIndex = 1;
                    bitStreamText.setText(bitStreamNames[1]);
                } else if (currentBitStream == bitStreamNames[2]) {
                    bitStreamIndex = 2;
                    bitStreamText.setText(bitStreamNames[2]);
                }
            }

            @Override
            public void notifyStatus(int errCode) {
                // The failure path is posted to the UI thread because it shows toasts and closes
                // the progress dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(errCode);
                        // 4: 设备超时
                        if (errCode == 4) {
                            showToast(getString(R.string.DM_ModifyInfo_Timeout));
                        } else {
                            showToast(getString(R.string.DM_EditPwd_Fail));
                        }
                        Logger.info("onFailed" + "   errCode:" + errCode);
                    }
                });
            }
        });
    }
    // ==========推送设置
    /**
     * 开启铃声推送
     */
    private void enableRingAlert() {
        int alertSet;
        // With motion off the new value is 0 (ring only); with motion on it is 2 (both).
        if (!moveAlertOn) {
            alertSet = 0;
        } else {
            alertSet = 2;
        }
        sendPushCommand(alertSet, this::onRingAlertResult);
    }

    /**
     * 铃声推送开启回调
     */
    private void onRingAlertResult(boolean success) {
        int tipId = success ? R.string.DM_OpenPush_Success
                : R.string.DM_OpenPush_Fail;
        showToastById(tipId);
    }

    /**
     * 关闭铃声推送
     */
    private void disableRingAlert() {
        // Turning ring off keeps motion if it was on, giving 1; otherwise both are off, giving 3.
        int alertValue = moveAlertOn ?
                1 :
                3;
        sendPushCommand(alertValue, this::onRingAlertOffResult);
    }

    /**
     * 铃声推送关闭回调
     */
    private void onRingAlertOffResult(boolean success) {
        int tipId = success ? R.string.DM_ClosePush_Success
                : R.string.DM_ClosePush_Fail;
        showToastById(tipId);
    }

    /**
     * 开启移动侦测
     */
    private void enableMotionAlert() {
        // With ring on the value is 2 (both); otherwise it is 1 (motion only).
        int alertValue = ringAlertOn ?
                2 :
                1;
        sendPushCommand(alertValue, this::onMotionAlertOnResult);
    }

    /**
     * 移动侦测开启回调
     */
    private void onMotionAlertOnResult(boolean success) {
        int tipId = success ? R.string.DM_OpenMotionPush_Success
                : R.string.DM_OpenMotionPush_Fail;
        showToastById(tipId);
    }

    /**
     * 关闭移动侦测
     */
    private void disableMotionAlert() {
        // Turning motion off keeps ring as 0 if it was on; otherwise it sends 3.
        int alertValue = ringAlertOn ?
                0 :
                3;
        sendPushCommand(alertValue, this::onMotionAlertOffResult);
    }

    /**
     * 移动侦测关闭回调
     */
    private void onMotionAlertOffResult(boolean success) {
        int tipId = success ? R.string.DM_CloseMotionPush_Success
                : R.string.DM_CloseMotionPush_Fail;
        showToastById(tipId);
    }

    /**
     * 发送推送命令
     *
     * @param pushId   推送设置值
     * @param callback 回调
     */
    private void sendPushCommand(int pushId,
                                 final PushManager.ResultCallback callback) {
        // The activity's own progress indicator covers the PushManager request, and onPushResult
        // closes it when the result comes back.
        showProgress();
        PushManager.getInstance().setPushState(this, device, pushId, success -> {
            onPushResult(callback, success);
        });
    }

    /**
     * 推送结果处理
     *
     * @param callback 回调
     * @param success  成功标志
     */
    private void onPushResult(final PushManager.ResultCallback callback, boolean success) {
        // Progress closes and the icons are redrawn from the device's current push setting before
        // the caller's toast runs. This way the cached flags used by the next tap follow the
        // device object rather than the last button press.
        dismissProgress();
        refreshSwitchIcons();
        callback.onResult(success);
    }

    // ==========连接设备 查询设备版本
    /**
     * 连接设备并查询能力集和版本
     *
     * @param psw     设备密码
     * @param handle  连接参数
     * @param higFlag 连接标志
     */
    private void connectDevice(String psw, int handle, boolean higFlag, ViewCallback callback) {
        // Requests are queued in order before connectDevice() starts the session. The caller's
        // progress is completed by the version reply, or hidden when preparing or the version
        // request fails.
        callback.showProgress();
        final DeviceBean bean = device;
        bean.setPassword(psw);
        deviceConnection = new DeviceClient();
        // Each attempt is limited to one retry, so an unreachable device fails quickly through
        // onFail.
        deviceConnection.setMaxRetry(1);
        deviceConnection.prepare(bean.toDeviceModel(), handle, higFlag, new ResultCallback() {
            @Override
            public void onSuccess(int code, Object data) {

            }

            @Override
            public void onFail(int code) {
                callback.hideProgress();
                refreshConnectionState(false);
            }
        });
        // The reset packet's reply is parsed as the capability set.
        PacketTypes.ResetPacket resetPacket = new PacketTypes.ResetPacket();
        deviceConnection.enqueue(resetPacket.toBytes(), false, new ResultCallback() {
            @Override
            public void onSuccess(int whatCmd, Object data) {
                // 处理设备功能集回复
                PacketParsers.CapabilityResponse capResponse = new PacketParsers.CapabilityResponse((byte[]) data);
                Logger.info(capResponse.toString());
                Logger.info("是否支持CCTV: " + capResponse.supportsCctv());
                // The CCTV capability is stored as the device's high flag.
                device.setHighFlag(capResponse.supportsCctv());
                Logger.info("channels = " + device.getChannelBits());
                device.setValidation(capResponse.supportsValidation());
                // Validation support decides whether the unlock QR-code row is visible. Channels
                // and validation are saved by device id so later lookups reflect the device.
                qrCodeLayout.setVisibility(device.isValidation() ? View.VISIBLE : View.GONE);
                BellDatabase db = new BellDatabase(ConfigActivity.this);
                db.updateChannels(device.getDeviceId(), device.getChannelBits());
                db.updateValidation(device.getDeviceId(), device.isValidation());
                db.close();
            }

            @Override
            public void onFail(int code) {
                Logger.info("查询能力集失败: " + code);
            }
        });
        byte[] tokenData = new byte[4];
        // The version query goes out as command 469 with a four-byte buffer; its reply is parsed
        // as VersionInfo.
        deviceConnection.enqueue(469, tokenData, false, new ResultCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                // Progress is completed before parsing, so a reply that fails to parse is only
                // logged and leaves the upgrade state untouched.
                callback.onSuccess(null);
                PacketParsers.VersionInfo versionInfo = null;
                try {
                    versionInfo = new PacketParsers.VersionInfo((byte[]) data);
                    upgradeVersion = versionInfo.hdVersion;
                    upgradeName = versionInfo.appCom;
                    DeviceManager.getInstance().updateVersion(ConfigActivity.this, device, upgradeName, upgradeVersion);
                    // Stored as name and version joined by a comma; for example, name A and
                    // version B give "A,B".
                    device.setVersion(upgradeName + "," + upgradeVersion);
                    // The password that just worked is kept on the device object.
                    device.setPassword(bean.getPassword());
                    // Called only after a fresh version is known. Passing true lets a required
                    // upgrade open the upgrade dialog.
                    refreshConnectionState(true);
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
                Logger.info("版本查询成功 : " + (versionInfo != null ? versionInfo.toString() : null));
            }

            @Override
            public void onFail(int code) {
                // Progress is hidden here because no success callback will follow for this
                // connection.
                refreshConnectionState(false);
                callback.hideProgress();
            }
        });
        deviceConnection.connectDevice();
    }

    /**
     * 更新设备状态
     */
    private void refreshConnectionState(final boolean needUpgrade) {
        // The upgrade icon is shown when an upgrade is available or required, and hidden when there
        // is none. The upgrade dialog is shown only when needUpgrade is true.
        DeviceManager.getInstance().checkDeviceState(this, device, new DeviceManager.ActionCallback() {
            @Override
            public void onUpgradeAvailable() {
                upgradeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNoUpgrade() {
                upgradeIcon.setVisibility(View.GONE);
            }

            @Override
            public void onUpgradeRequired() {
                upgradeIcon.setVisibility(View.VISIBLE);
                if (needUpgrade) {
                    UpgradeDialogHelper.getInstance().showUpgradeRequired(ConfigActivity.this, device);
                }
            }
        });
    }
}
