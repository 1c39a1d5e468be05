/*
 * Shows the bundled privacy policy HTML page in a WebView, with a back arrow that closes the
 * screen. ButterKnife fills ivBack and wvMain and wires the click through the generated binding.
 */
package com.taltalia.bell.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BaseActivity;

public class PolicyActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.wv_main)
    WebView wvMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        // The bind call must follow setContentView and come before initData, which uses wvMain.
        ButterKnife.bind(this);
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        wvMain.loadUrl("file:///android_asset/privacy_policy/privacy_policy.htm");
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.iv_back:
                // With only one case, no break is needed.
                finish();
        }
    }
}
