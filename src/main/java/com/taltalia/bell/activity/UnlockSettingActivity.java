/*
 * Edits two unlock switches, one biometric and one PIN, for the device passed in the "dev_info"
 * extra. initListeners draws both switch icons and shows the PIN settings row only when the PIN
 * switch is on. Each tap flips the in-memory DeviceBean flag, redraws the icon and writes the
 * device's switch status to BellDatabase under its gid. Turning the biometric switch on first
 * requires a passed biometric check, while turning it off does not.
 */
package com.taltalia.bell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.entity.DeviceBean;
import com.taltalia.bell.utils.DeviceIdHelper;
import com.taltalia.core.util.BiometricAuthHelper;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.ToastUtil;

public class UnlockSettingActivity extends BaseActivity implements View.OnClickListener{
    private ImageView backView, saveView, biologicalSwitch, pinSwitch;
    private RelativeLayout pinSettingLayout;
    /**
     * Edited in place, and every change is written to the database at once rather than when the
     * screen closes.
     */
    private DeviceBean device;
    /**
     * Created once in initListeners and passed to each biometric check.
     */
    private BiometricAuthHelper biometricHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unlock_setting);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backView = findViewById(R.id.iv_back);
        saveView = findViewById(R.id.iv_save);
        biologicalSwitch = findViewById(R.id.iv_biological_unlock);
        pinSwitch = findViewById(R.id.iv_pin_unlock);
        pinSettingLayout = findViewById(R.id.rl_unlock_setting);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        biologicalSwitch.setOnClickListener(this);
        pinSwitch.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Without a "dev_info" extra, device stays null and both switches do nothing.
        device = getIntent().getParcelableExtra("dev_info");
        biometricHelper = new BiometricAuthHelper(this);

        if (null != device) {
            //first switch
            biologicalSwitch.setImageResource(device.isSwitchOn() ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
            //second switch
            pinSwitch.setImageResource(!device.isSecondSwitchOn() ? R.drawable.btn_switch_off : R.drawable.btn_switch_on);
            //pin setting layout
            pinSettingLayout.setVisibility(device.isSecondSwitchOn() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.iv_back:
                finish();
                break;
            case R.id.iv_biological_unlock:
                toggleBiologicalUnlock();
                break;
            case R.id.iv_pin_unlock:
                togglePinUnlock();
                break;
        }

    }

    private void togglePinUnlock(){
        if (device == null) {
            return;
        }
        // The new value is the opposite of the stored flag, and the PIN settings row is shown or
        // hidden to match it.
        boolean isOn = !device.isSecondSwitchOn();
        device.setSecondSwitchOn(isOn);
        pinSwitch.setImageResource(isOn ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
        pinSettingLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);

        // A database handle is opened and closed for each write; the stored value is whatever
        // getSwitchStatus returns after the flag has changed.
        BellDatabase db = new BellDatabase(currentActivity);
        db.updateSwitchStatus(device.getGid(), device.getSwitchStatus());
        db.close();
    }

    private void toggleBiologicalUnlock() {
        if (device == null) {
            return;
        }
        boolean newStatus = !device.isSwitchOn();
        Logger.info("new biological status:" + newStatus);
        // Close biological unlock directly; open requires biometric verification.
        if (newStatus) {
            // The switch stays off until onBiologicalResult reports success.
            DeviceIdHelper.verifyBiometric(biometricHelper, this::onBiologicalResult);
        } else {
            setBiologicalUnlock(false);
        }
    }

    /**
     * On failure the switch and database stay unchanged, and the prompt message from the check is
     * shown instead.
     */
    private void onBiologicalResult(boolean success, int promptMessage) {
        if (success) {
            setBiologicalUnlock(true);
        } else {
            ToastUtil.showMessage(promptMessage);
        }
    }

    /**
     * Assumes device is non-null; both callers check that first.
     */
    private void setBiologicalUnlock(boolean enabled) {
        device.setSwitchOn(enabled);
        biologicalSwitch.setImageResource(enabled ? R.drawable.btn_switch_on : R.drawable.btn_switch_off);
        BellDatabase db = new BellDatabase(currentActivity);
        db.updateSwitchStatus(device.getGid(), device.getSwitchStatus());
        db.close();
    }
}
