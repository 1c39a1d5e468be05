/*
 * Shows a device's stored name, gid, password and channel read-only, and lets the user edit and
 * save them through DeviceManager.updateDevice. Entering edit mode first sets the device's push
 * setting to 3 through PushManager unless it already is. pushChecked records that this screen made
 * that change, so leaving by back or after a successful save sets the push state to 0 before
 * finishing. Channel counts above 10 are shown as count minus 8 and mapped back on save. Edit
 * mode, channel and pushChecked survive recreation through the saved instance state.
 */
package com.taltalia.bell.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.adapter.SelectableListAdapter;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.common.AppConstants;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.entity.DeviceModifyInfo;
import com.taltalia.bell.push.PushManager;

public class EditActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, editButton, saveButton, channelsImage,belowUserIcon;
    private EditText nameEdit, gidEdit, userEdit, pwdEdit;
    private LinearLayout userLayout;
    private int[] channelIcons;
    /**
     * channel is the displayed 1-based channel, used as channel - 1 to index channelIcons; mode 1
     * means edit mode, and any other value means read-only.
     */
    private int channel = -1, mode = 0;
    /**
     * Set after the first touch on the password field clears its text, so later touches keep what
     * the user typed.
     */
    private boolean pwdCleared;
    private DeviceBean device;
    private Dialog dialog;
    /**
     * True once this screen has set push state 3, which tells both exit paths to set it back to 0.
     */
    private boolean pushChecked;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mode and pushChecked are restored before initViews, so setEditMode applies the saved
        // mode; channel is restored later, in onRestoreInstanceState.
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode");
            pushChecked = savedInstanceState.getBoolean("pushChecked");
        }
        setContentView(R.layout.activity_edit);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
        outState.putInt("channels", channel);
        outState.putBoolean("pushChecked", pushChecked);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved channel overrides the one initListeners derived from
        // the device, and the icon is updated to match.
        channel = savedInstanceState.getInt("channels");
        channelsImage.setImageResource(channelIcons[channel - 1]);
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back_edit);
        editButton = findViewById(R.id.iv_edit);
        saveButton = findViewById(R.id.iv_save);
        nameEdit = findViewById(R.id.et_dev_name);
        gidEdit = findViewById(R.id.et_dev_gid);
        userEdit = findViewById(R.id.et_dev_user);
        pwdEdit = findViewById(R.id.et_dev_pwd);
        channelsImage = findViewById(R.id.iv_channels);
        userLayout = findViewById(R.id.ll_dev_user);
        belowUserIcon = findViewById(R.id.iv_below_user);

        // All fields start disabled. setEditMode then enables name, user, password and channel
        // when mode is 1, while gid stays disabled.
        nameEdit.setEnabled(false);
        gidEdit.setEnabled(false);
        userEdit.setEnabled(false);
        pwdEdit.setEnabled(false);
        channelsImage.setEnabled(false);

        setEditMode(mode);

        pwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        channelsImage.setOnClickListener(this);
        pwdEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The toast appears on every finger lift, but the text is cleared only on the
                // first touch. Returning false lets the field handle the touch normally.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showToast(getString(R.string.DM_Pwd_Only_Number));
                }
                if (!pwdCleared) {
                    pwdEdit.setText("");
                    pwdCleared = true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initListeners() {
        device = getIntent().getParcelableExtra("dev_info");
        channel = device.getChannelCount();
        // Counts above 10 are shifted down by 8, e.g. 12 becomes channel 4; smaller counts are
        // kept as they are.
        channel = channel > 10 ? channel - 8 : channel;
        nameEdit.setText(device.getDeviceName());
        gidEdit.setText(device.getGid());
        userEdit.setText(device.getUserName());
        pwdEdit.setText(device.getPassword());
        // Devices with the high flag, or with a current channel above 2, use the active or
        // disabled icon set depending on the mid flag; all others use the default set.
        if (device.isHighFlag() || device.getCurrentChannel() > 2) {
            channelIcons = device.isMidFlag() ? AppConstants.channelIconsActive : AppConstants.channelIconsDisabled;
        } else {
            channelIcons = AppConstants.channelIcons;
        }
        channelsImage.setImageResource(channelIcons[channel - 1]);
        // The user row and its divider are hidden, but userEdit still holds the stored user name
        // that saveDevice sends.
        userLayout.setVisibility(View.GONE);
        belowUserIcon.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_edit:
                // If push was changed on entering edit mode, it is set back to 0 before leaving. A
                // failed reset shows a toast, but the activity finishes either way.
                if (pushChecked) {
                    showProgress();
                    PushManager.getInstance().setPushState(EditActivity.this, device, 0, new PushManager.PushListener() {
                        @Override
                        public void onCompleted(boolean checked) {
                            dismissProgress();
                            if (!checked) {
                                showToastById(R.string.DM_OpenPush_Fail);
                            }
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.iv_edit:
                // Edit mode is entered only once the push setting is 3. If the switch fails, the
                // user is asked to turn off ring alerts first and the screen stays read-only.
                if (device.getPushSetting() != 3){
                    showProgress();
                    PushManager.getInstance().setPushState(EditActivity.this, device, 3, new PushManager.PushListener() {
                        @Override
                        public void onCompleted(boolean newState) {
                            dismissProgress();
                            if (newState) {
                                pushChecked = true;
                                setEditMode(1);
                            } else {
                                showToastById(R.string.DM_Turn_Off_Ring_Alerts_First);
                            }
                        }
                    });
                }else{
                    setEditMode(1);
                }
                break;
            case R.id.iv_save:
                saveDevice();
                break;
            case R.id.iv_channels:
                // Passes the zero-based list position of the current channel.
                showChannelDialog(getString(R.string.DM_Device_Channel), channel - 1);
                break;
        }
    }

    /**
     * Stores the mode so it can be saved across recreation, and swaps the edit and save buttons.
     */
    private void setEditMode(int mode) {
        this.mode = mode;
        boolean isEdit = (mode == 1);
        nameEdit.setEnabled(isEdit);
        userEdit.setEnabled(isEdit);
        pwdEdit.setEnabled(isEdit);
        channelsImage.setEnabled(isEdit);
        if (isEdit) {
            saveButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            nameEdit.requestFocus();
        } else {
            saveButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        }
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds a new bottom-anchored, full-width dialog on every call and keeps it in the dialog
     * field, which both the OK button and the list's click handler dismiss.
     */
    private void showChannelDialog(String title, int selected) {
        LayoutInflater inflater = getInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.adddev_dialog, null);
        TextView ok = layout.findViewById(R.id.tv_adddev);
        TextView tips = layout.findViewById(R.id.tv_dialog_title);
        tips.setText(title);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bindChannelList(layout.findViewById(R.id.lv_adddev), selected);
        dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
    }

    private void bindChannelList(ListView listView, int selected) {
        final SelectableListAdapter adapter = new SelectableListAdapter(this, channelIcons, selected);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // Positions 0 and 1 can always be chosen; higher positions only on devices with
                // the mid flag, otherwise the tap is ignored and the dialog stays open. A choice
                // stores pos + 1, e.g. position 3 gives channel 4.
                if(device.isMidFlag() || (pos <= 1)){
                    adapter.selectedPosition = pos;
                    adapter.notifyDataSetChanged();
                    dialog.dismiss();
                    channelsImage.setImageResource(channelIcons[pos]);
                    channel = pos + 1;
                }
            }
        });
    }

    private void saveDevice() {
        String gid = gidEdit.getText().toString();
        String userName = userEdit.getText().toString();
        String password = pwdEdit.getText().toString();
        String deviceName = nameEdit.getText().toString();
        // Reverses the display mapping: channels above 2 gain 8, e.g. 4 is sent as 12, while 1 and
        // 2 are sent unchanged.
        int channelNo = channel > 2 ? channel + 8 : channel;

        DeviceModifyInfo modifyInfo = new DeviceModifyInfo(userName, deviceName, password, gid, channelNo);
        DeviceManager.getInstance().updateDevice(EditActivity.this, device, modifyInfo, new ProgressDialogCallback(EditActivity.this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // After a successful update, the push state is set back to 0 if this screen
                // changed it, and then the activity finishes; a failed update leaves the screen
                // open and shows the failure text.
                if (pushChecked) {
                    showLoadingDialog();
                    PushManager.getInstance().setPushState(EditActivity.this, device, 0, new PushManager.PushListener() {
                        @Override
                        public void onCompleted(boolean checked) {
                            dismissDialog();
                            if (!checked) {
                                showToastById(R.string.DM_OpenPush_Fail);
                            }
                            finish();
                        }
                    });
                } else {
                    finish();
                }
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                showToast(String.valueOf(data));
            }
        });
    }
}
