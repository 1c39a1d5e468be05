/*
 * Shows the about screen with the installed version name and a button that opens the policy page.
 * Taps on the picture and the version text are also counted, so that a particular tap sequence
 * ending on the app name opens DebugActivity.
 */
package com.taltalia.bell.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.DebugActivity;
import com.taltalia.bell.activity.PolicyActivity;
import com.taltalia.bell.widget.FontTextView;
import com.taltalia.core.util.Logger;

/**
 * <p>
 * Class:AboutFragment
 * </p>
 */

public class AboutFragment extends Fragment implements View.OnClickListener {
    private TextView versionText;
    private ImageView pictureView;
    private FontTextView webButton;
    private TextView appNameText;
    /**
     * Running tap score for that sequence; init sets it to 0 each time the view is created, and
     * every app-name tap resets it to 0.
     */
    private int clickCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.info("onCreateView()");
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        versionText = view.findViewById(R.id.tv_version_about);
        webButton = view.findViewById(R.id.btnWeb);
        pictureView = view.findViewById(R.id.iv_picture);
        appNameText = view.findViewById(R.id.tv_app_name);

        bindClickListeners();
        init();

        return view;
    }

    private void bindClickListeners() {
        webButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        appNameText.setOnClickListener(this);
        versionText.setOnClickListener(this);
    }

    protected void init() {
        showVersion();
        clickCount = 0;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Worked sequence: six picture taps take clickCount from 0 to -6, one version tap
        // multiplies it to -18, and an app-name tap then opens the debug screen. Version taps
        // while the count is 0 leave it at 0.
        switch (v.getId()) {
            case R.id.btnWeb:
                Intent intent = new Intent();
                intent.setClass(getContext(), PolicyActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_picture:
                clickCount--;
                break;
            case R.id.tv_app_name:
                // hidden entry to the debug screen after a fixed click sequence
                if (clickCount == -18) {
                    startActivity(new Intent(getContext(), DebugActivity.class));
                }
                // Resetting after every app-name tap means a wrong attempt must start the sequence
                // again from 0.
                clickCount = 0;
                break;
            case R.id.tv_version_about:
                // Two picture taps followed by two version taps also reach -18, through -2 and -6.
                clickCount *= 3;
                break;
            default:
                clickCount = 0;
                break;
        }
    }

    private void showVersion() {
        Activity ac = getActivity();
        // Without an attached activity there is no PackageManager to ask, so the version text is
        // left unchanged.
        if (ac == null) {
            return;
        }
        PackageManager packageManager = ac.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flags 0 asks only for basic package info, which includes versionName; a failed
            // lookup is logged and the text keeps what it held.
            packageInfo = packageManager.getPackageInfo(ac.getPackageName(), 0);
            versionText.setText("Version " + packageInfo.versionName);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

}
