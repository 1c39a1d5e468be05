/*
 * Collects a device's name, GID, password and channel count, then submits them through
 * DeviceManager.addDevice. The GID and name can arrive prefilled from the launching intent. They
 * can also come from ScannerActivity, which opens when the user touches the drawable at the right
 * end of the GID field, and the result is parsed in onActivityResult. The channel is picked from a
 * bottom dialog whose list updates channelIndex and the icon together. A successful add records
 * the GID in DeviceState.curDeviceSn, sets RESULT_OK and opens MainTabActivity.
 */
package com.taltalia.bell.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.taltalia.bell.common.DeviceState;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.view.ProhibitCopyEditText;
import com.taltalia.core.util.LogSender;
import com.taltalia.core.util.Logger;
import com.zxing.activity.ScannerActivity;

//**设备配置界面**//
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private EditText gidEdit;
    private EditText usernameEdit;
    private ProhibitCopyEditText pwdEdit;
    private Button confirmButton;

    /**
     * Starts false to match the PasswordTransformationMethod set in initListeners, and
     * togglePasswordVisibility keeps the two in step.
     */
    private boolean passwordVisible = false; // 密码输入框是否显示的标志
    /**
     * A one-based count. The icon is channelIcons[channelIndex - 1], and a list pick at position p
     * stores p + 1, so picking position 2 gives 3 channels and icon index 2.
     */
    private int channelIndex = 1; // 设备频道选择项
    private ImageView channelIcon, showPwdIcon, backButton;
    private TextView usernameLabel;
    /**
     * The same array drives both the dialog list and the icon, so its length is the number of
     * channel choices.
     */
    private int[] channelIcons = AppConstants.channelIcons;

    /**
     * Holds the most recently shown channel dialog so that the cancel text and a list pick can
     * dismiss it. Each opening replaces it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug("onCreate()");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Android requires window features to be requested before setContentView, and throws if
        // they come later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_add);
        // initData attaches listeners to the views that initViews looks up, so this order must
        // stay.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        nameEdit = findViewById(R.id.et_dev_name);
        gidEdit = findViewById(R.id.et_GID);
        usernameEdit = findViewById(R.id.et_dev_username);
        pwdEdit = findViewById(R.id.et_dev_userpwd);
        channelIcon = findViewById(R.id.iv_channels);
        showPwdIcon = findViewById(R.id.iv_show_pwd);
        confirmButton = findViewById(R.id.btn_confirm);
        backButton = findViewById(R.id.iv_back);
        usernameLabel = findViewById(R.id.tv_dev_username);

        pwdEdit.setFilters(new InputFilter[] {  // 设置用户密码上限
                new InputFilter.LengthFilter(32)
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initData() {
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        channelIcon.setOnClickListener(this);
        showPwdIcon.setOnClickListener(this);

        gidEdit.setOnTouchListener(new View.OnTouchListener() { // 调用扫一扫
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right drawable. Without one, every
                    // touch falls through to return false and is handled normally.
                    if (gidEdit.getCompoundDrawables()[2] != null) {

                        // The horizontal hit zone is the strip between the text area and the right
                        // padding. With width 600, total right padding 80 and padding 16, x from
                        // 521 to 583 is accepted.
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int iconHeight = gidEdit.getCompoundDrawables()[2].getBounds().height();
                        // The icon is assumed to be vertically centred. A field 100 px high with a
                        // 40 px icon gives top 30, so y must lie strictly between 30 and 70.
                        int top = (gidEdit.getHeight() - iconHeight) / 2;

                        // touch lies on the right compound drawable
                        boolean isInnerWidth = x > gidEdit.getWidth() - gidEdit.getTotalPaddingRight() &&
                                x < gidEdit.getWidth() - gidEdit.getPaddingRight();
                        boolean isInnerHeight = y > top && y < top + iconHeight;
                        if (isInnerWidth && isInnerHeight) {
                            LogSender.requestPermission(DeviceAddActivity.this, new LogSender.ActivityPermissionCallback(DeviceAddActivity.this) {
                                @Override
                                public void onGranted() {
                                    Intent openCameraIntent = new Intent(DeviceAddActivity.this, ScannerActivity.class);
                                    DeviceAddActivity.this.startActivityForResult(openCameraIntent, 0);
                                }
                            });
                            // Consuming the down event keeps the EditText from handling this tap
                            // itself, so the tap does not reach the field.
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void initListeners() {
        // Shows the icon for the default of one channel.
        channelIcon.setImageResource(channelIcons[channelIndex - 1]);
        pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        Intent intent = getIntent();
        String gid = intent.getStringExtra("GID");
        String name = intent.getStringExtra("NAME");
        // A missing GID or NAME extra leaves that field empty rather than setting null.
        if (gid != null) {
            gidEdit.setText(gid);
        }
        if (name != null) {
            nameEdit.setText(name);
        }
        // The username row is hidden; submitDevice stores a fixed user name instead.
        usernameEdit.setVisibility(View.GONE);
        usernameLabel.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 退出Activity
                finish();
                break;
            case R.id.iv_channels: //逐个显示支持的频道数，弹框
                // The dialog takes the zero-based selection, hence the minus one.
                showChannelDialog(getString(R.string.DM_Device_Channel), channelIcons, channelIndex - 1);
                break;
            case R.id.iv_show_pwd: //点击小黑点,显示密码
                togglePasswordVisibility();
                break;
            case R.id.btn_confirm: //点击确定
                submitDevice();
                break;
        }
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private void showChannelDialog(String title, int[] array, int selectedPosition) {
        LinearLayout linearLayout = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
        TextView cancel = linearLayout.findViewById(R.id.tv_adddev);

        TextView textTitle;
        textTitle = linearLayout.findViewById(R.id.tv_dialog_title);
        textTitle.setText(title);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This refers to the dialog field, which is assigned below before show, so it is
                // set by the time a click arrives.
                dialog.dismiss();
            }
        });
        ListView listView = linearLayout.findViewById(R.id.lv_adddev);
        bindChannelList(listView, array, selectedPosition);

        dialog = new Dialog(DeviceAddActivity.this, R.style.CustomDialogTheme);
        dialog.setContentView(linearLayout);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity with full width and wrapped height places the dialog along the screen's
        // lower edge.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void bindChannelList(ListView listView, int[] array, int selectedPosition) {
        final SelectableListAdapter adapter = new SelectableListAdapter(this, array, selectedPosition);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is marked in the adapter and the list refreshed before dismissing. The
                // icon and the one-based channelIndex are then updated from the same position.
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                channelIcon.setImageResource(channelIcons[position]);
                channelIndex = position + 1;
            }
        });
    }

    /**
     * 设置密码是否可见
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            passwordVisible = false;
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.drawable.btn_show_password_big);
        } else {
            passwordVisible = true;
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.drawable.btn_show_password_big_selected);
        }

        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        pwdEdit.setSelection(pwdEdit.getText().length());
    }


    private void submitDevice() {
        // Values are taken as the fields hold them when the confirm button is pressed.
        final String gid = gidEdit.getText().toString();
        final String username = usernameEdit.getText().toString();
        final String pwd = pwdEdit.getText().toString();
        String name = nameEdit.getText().toString();
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceName(name);
        deviceBean.setGid(gid);
        deviceBean.setUserName(username);
        deviceBean.setPassword(pwd);
        deviceBean.setChannelCount(channelIndex);
        // Every device added from this screen gets type 3.
        deviceBean.setType(3);
        // This second setter replaces the value read from the hidden username field, so the bean
        // always carries admin.
        deviceBean.setUserName("admin");
        DeviceManager.getInstance().addDevice(this, deviceBean, new ProgressDialogCallback(this) {
            @Override
            public void onSuccess(Object deviceBean) {
                super.onSuccess(deviceBean);
                // The GID captured at submit time becomes the current device serial, even if the
                // field changed while the request was running.
                DeviceState.curDeviceSn = gid;
                setResult(RESULT_OK);
                // MainTabActivity is started without finishing this screen.
                startActivity(new Intent(DeviceAddActivity.this, MainTabActivity.class));
            }

            @Override
            public void onFailure(Object msg) {
                super.onFailure(msg);
                // String.valueOf turns a null message into the text null.
                showToast(String.valueOf(msg));
            }
        });

    }

    //***处理调用扫描设备界面的响应码***//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are read; the request code is not compared.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            // The scanner returns text under "result". Four tokens put the GID second. Two tokens
            // are GID and name. Any other text is used whole as the GID. A share link's device
            // name comes under "NAME".
            if (bundle.containsKey("NAME")) {
                nameEdit.setText(bundle.getString("NAME"));
            }
            String result = bundle.getString("result");
            // Examples: "a G7 c d" sets the GID to G7, and "G7 Porch" sets the GID to G7 and the
            // name to Porch. "G7", or any three tokens, keeps the whole text as the GID.
            String[] tokens = result.split(" ");
            if (tokens.length == 4) {
                result = tokens[1];
            } else if (tokens.length == 2) {
                result = tokens[0];
                nameEdit.setText(tokens[1]);
            }
            gidEdit.setText(result);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
