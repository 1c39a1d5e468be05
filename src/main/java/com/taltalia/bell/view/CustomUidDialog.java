/*
 * Collects an id built from a fixed prefix, a typed middle part and a fixed suffix. The prefix and
 * suffix are shown around the input field. Confirm joins the three parts and hands the result to
 * the listener, while a tap on the background only hides the keyboard. The dialog is not dismissed
 * here, so the listener decides when to close it.
 */
package com.taltalia.bell.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.extel.extelconnect.R;

public class CustomUidDialog extends Dialog {

    public interface UidInputListener {
        void onUidEntered(String uid);
    }

    private Button confirmButton;
    private TextView firstText;
    private TextView thirdText;
    private EditText inputField;
    private LinearLayout background;
    private Context context;

    private String prefix;
    private String suffix;
    private UidInputListener uidListener;

    public CustomUidDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_uid_dialog);
        findViews();
        fillTexts();
        bindListeners();
    }

    public void setUidListener(UidInputListener uidListener) {
        this.uidListener = uidListener;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this::onConfirm);
        background.setOnClickListener(this::onBackgroundClick);
    }

    /**
     * For example, "AB" + "123" + "XY" gives "AB123XY". Because of string concatenation, a null
     * prefix or suffix becomes the text "null". With no listener, confirm does nothing.
     */
    private void onConfirm(View view) {
        if (uidListener != null) {
            String uid = prefix + inputField.getText().toString() + suffix;
            uidListener.onUidEntered(uid);
        }
    }

    private void onBackgroundClick(View view) {
        hideKeyboard();
    }

    /**
     * Runs once in onCreate, so the prefix and suffix should be set before creation for the shown
     * text to match the id that is returned.
     */
    private void fillTexts() {
        firstText.setText(prefix);
        thirdText.setText(suffix);
    }

    private void findViews() {
        confirmButton = findViewById(R.id.yes);
        firstText = findViewById(R.id.tv_uid_first);
        inputField = findViewById(R.id.et_uid_second);
        thirdText = findViewById(R.id.tv_uid_third);
        background = findViewById(R.id.ll_background);
    }

    /**
     * Uses the decor view's window token. It does nothing when there is no context, no input
     * service or no window.
     */
    private void hideKeyboard() {
        if (context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && getWindow() != null) {
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
