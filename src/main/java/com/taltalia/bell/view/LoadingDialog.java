/*
 * A loading dialog with two optional text lines. Text given before the views exist is held in the
 * pending fields and applied in onCreate; after that, text goes straight to the views. Both lines
 * start hidden and show only if their flag is set.
 */
package com.taltalia.bell.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.extel.extelconnect.R;

public class LoadingDialog extends Dialog {

    private TextView infoText;
    private TextView subInfoText;

    private String pendingInfo;
    private String pendingSubInfo;

    private boolean showInfo = false;
    private boolean showSubInfo = false;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publico_custom_progress);

        infoText = findViewById(R.id.tv_info);
        subInfoText = findViewById(R.id.tv_info_1);

        // If the main line is missing, onCreate stops here and the sub line is not set up either.
        if (infoText == null) {
            return;
        }

        infoText.setVisibility(showInfo ? View.VISIBLE : View.GONE);
        if (pendingInfo != null) {
            infoText.setText(pendingInfo);
        }

        if (subInfoText == null) {
            return;
        }

        subInfoText.setVisibility(showSubInfo ? View.VISIBLE : View.GONE);
        if (pendingSubInfo != null) {
            subInfoText.setText(pendingSubInfo);
        }
    }

    /**
     * Only stored, so it takes effect at onCreate. setShowSubInfo, by contrast, also updates a
     * view that already exists.
     */
    public void setShowInfo(boolean show) {
        showInfo = show;
    }

    public void setShowSubInfo(boolean show) {
        showSubInfo = show;
        if (subInfoText != null) {
            subInfoText.setVisibility(showSubInfo ? View.VISIBLE : View.GONE);
        }
    }

    public void setInfo(String info) {
        if (infoText == null) {
            pendingInfo = info;
            return;
        }
        infoText.setText(info);
    }

    public void setSubInfo(String subInfo) {
        if (subInfoText == null) {
            pendingSubInfo = subInfo;
            return;
        }
        subInfoText.setText(subInfo);
    }
}
