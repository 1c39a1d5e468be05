/*
 * A horizontal progress bar with a title that shows the value as a percentage. setMax,
 * setProgressTitle and setAllowCancel return this for chaining. setMax and the title must be set
 * before the dialog is shown, because onCreate reads them. updateProgress touches the views, so it
 * works only after creation.
 */
package com.taltalia.bell.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.extel.extelconnect.R;

/**
 * A custom progress dialog.
 */
public class ProgressDialog2 extends Dialog {

    private ProgressBar progressBar;
    private TextView titleView;

    /**
     * Stays 0 unless setMax is called before onCreate.
     */
    private int max;
    private int progress = 0;
    private String title;

    public ProgressDialog2(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_horizontal_progressbar);
        titleView = findViewById(R.id.my_progress_title);
        progressBar = findViewById(R.id.my_progress);
        progressBar.setMax(max);
        progressBar.setProgress(0);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(formatProgress(title, 0));
        }
    }

    public ProgressDialog2 setMax(int max) {
        this.max = max;
        return this;
    }

    public ProgressDialog2 setProgressTitle(String title) {
        this.title = title;
        return this;
    }

    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        titleView.setText(formatProgress(title, progress));
    }

    public ProgressDialog2 setAllowCancel(boolean allow) {
        setCancelable(allow);
        return this;
    }

    /**
     * With the title "Upgrading " and progress 40, this gives "Upgrading 40%". The title is used
     * as given, so it needs its own trailing space.
     */
    private String formatProgress(String title, int progress) {
        return new StringBuilder()
                .append(title)
                .append(progress).append("%")
                .toString();
    }
}
