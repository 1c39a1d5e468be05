/*
 * Lets the user set a door delay for the device whose gid comes in the intent, and saves it in
 * BellDatabase. The save button reads the value and position from the shared MySeekbar.instance
 * rather than the local seekBar field, writes both under the gid, closes the database and
 * finishes.
 */
package com.taltalia.bell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.database.BellDatabase;
import com.taltalia.bell.widget.MySeekbar;

public class DoorDelayActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton, saveButton;
    public static TextView delayTimeView;
    public static String gid;
    private MySeekbar seekBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_delay);
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back_door_delay);
        saveButton = findViewById(R.id.iv_save_door_delay);
        seekBar = findViewById(R.id.seekbar_cloud_step);
        delayTimeView = findViewById(R.id.tv_delay_time);

    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        gid = getIntent().getStringExtra("gid");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_door_delay:
                finish();
                break;
            case R.id.iv_save_door_delay:
                // These defaults are stored when no MySeekbar instance exists: delay "0" and
                // position 0.
                String delayTime = "0";
                int progress = 0;
                if (MySeekbar.instance != null) {
                    delayTime = MySeekbar.instance.getValueText();
                    progress = MySeekbar.instance.getValue();
                }
                // The displayed value text and the raw position are both stored, each keyed by
                // gid, and the database is closed before the activity finishes.
                BellDatabase database = new BellDatabase(DoorDelayActivity.this);
                database.updateDelayTime(gid, delayTime);
                database.updateSeekbarPosition(gid, progress);
                database.close();
                showToast("Save successfully");
                finish();
                break;
        }
    }
}
