/*
 * Changes a device's password. The user types the old password, a new one and its confirmation,
 * and save passes all three, with the device from the "dev_info" extra, to
 * DeviceManager.changePassword behind a progress callback. Success shows a toast and closes the
 * screen; failure shows the failure data as text and leaves the screen open for another try.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.callback.progress.ProgressDialogCallback;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.core.util.Logger;

public class DoorPasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText oldPwdEdit,newPwdEdit,confirmPwdEdit;
    private ImageView backButton,saveButton;
    private String oldPwd, newPwd, confirmPwd;
    private DeviceBean device;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_password);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        saveButton = findViewById(R.id.iv_save);
        oldPwdEdit = findViewById(R.id.et_input_old_pass);
        newPwdEdit = findViewById(R.id.et_input_pass);
        confirmPwdEdit = findViewById(R.id.et_confirm_pass);

        // All three fields share one filter that caps input at 32 characters.
        InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(32)};

        oldPwdEdit.setFilters(filters);
        newPwdEdit.setFilters(filters);
        confirmPwdEdit.setFilters(filters);

        oldPwdEdit.setHint(getString(R.string.K2701_password_length_hint));
        newPwdEdit.setHint(getString(R.string.K2701_password_length_hint));
        confirmPwdEdit.setHint(getString(R.string.K2701_password_length_hint));
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        device = intent.getParcelableExtra("dev_info");
        // When the caller asks for a default-password change, the old field is filled with the
        // stored password and locked, and focus starts on the new password; otherwise focus starts
        // on the old one.
        boolean modifyDefaultPassword = intent.getBooleanExtra("intent_modify_default_password",false);
        if(modifyDefaultPassword){
            oldPwdEdit.setText(device.getPassword());
            oldPwdEdit.setEnabled(false);
            newPwdEdit.requestFocus();
        }else{
            oldPwdEdit.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save:
                // The fields are read at tap time and passed on exactly as typed; no check that
                // the new password matches its confirmation happens here.
                oldPwd = oldPwdEdit.getText().toString();
                newPwd = newPwdEdit.getText().toString();
                confirmPwd = confirmPwdEdit.getText().toString();
                Logger.error("------change password requested");
                submitPasswordChange();
                break;
        }
    }

    private void submitPasswordChange() {
        DeviceManager.getInstance().changePassword(DoorPasswordActivity.this, device, oldPwd, newPwd, confirmPwd, new ProgressDialogCallback(DoorPasswordActivity.this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                showToast(getString(R.string.DM_EditPwd_Success));
                finish();
            }

            @Override
            public void onFailure(Object data) {
                super.onFailure(data);
                // The failure payload is shown through String.valueOf, so a null payload would
                // display as "null".
                showToast(String.valueOf(data));
            }
        });
    }
}
