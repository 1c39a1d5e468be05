/*
 * Relays a launch to LoadingActivity, copying the alarm message and the lock and background flags
 * into the new intent, then closes itself at once. When absent, in-lock defaults to true and
 * in-background to false.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taltalia.bell.entity.AlarmMessageInfo;

public class CacheActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmMessageInfo info = getIntent().getParcelableExtra("intent_alarm_message_info");
        Intent intent = new Intent(this, LoadingActivity.class);
        intent.putExtra("intent_in_lock", getIntent().getBooleanExtra("intent_in_lock", true));
        intent.putExtra("intent_in_background", getIntent().getBooleanExtra("intent_in_background", false));
        intent.putExtra("intent_alarm_message_info", info);
        startActivity(intent);
        finish();
    }
}
