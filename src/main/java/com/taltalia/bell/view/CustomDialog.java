/*
 * A general dialog with an optional title, message, two buttons and a text field with a password
 * show/hide toggle. The setters only store values. onCreate then finds the views, applies the
 * stored values and hides every part left null, and binds the clicks, in that order. Configuration
 * must therefore happen before the dialog is first created, because later setter calls do not
 * reach the views. The buttons only call their listeners and never dismiss the dialog, so each
 * listener has to close it itself.
 */
package com.taltalia.bell.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.extel.extelconnect.R;

public class CustomDialog extends Dialog {

    public interface PositiveClickListener {
        void onClick();
    }

    public interface NegativeClickListener {
        void onClick();
    }

    private PositiveClickListener yesListener;
    private NegativeClickListener noListener;

    private String yesLabel;
    private String noLabel;

    private String titleValue;
    private String messageValue;
    private String hintValue;

    private Button yesButton;
    private Button noButton;
    private TextView titleText;
    private TextView messageText;
    private ProhibitCopyEditText editText;
    private ImageView passwordToggle;
    private FrameLayout editFrame;

    private boolean passwordMode = false;
    private boolean passwordVisible = false;

    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        findViews();
        fillViews();
        bindListeners();
    }

    /**
     * A null title keeps the earlier label, or leaves the button hidden if there was none. The
     * listener is replaced either way, including with null.
     */
    public void setNegativeButton(String title, NegativeClickListener listener) {
        if(null != title) {
            noLabel = title;
        }
        noListener = listener;
    }

    public void setPositiveButton(String title, PositiveClickListener listener) {
        if(null != title) {
            yesLabel = title;
        }
        yesListener = listener;
    }

    public void setTitleText(String title) {
        titleValue = title;
    }

    public void setMessageText(String message) {
        messageValue = message;
    }

    public void setHint(String hint) {
        hintValue = hint;
    }

    /**
     * Reads the view, so it can only be called after onCreate. The text is returned exactly as
     * typed, with no trimming.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * Read only in fillViews, so it has to be set before the dialog is created.
     */
    public void setPasswordMode(boolean mode) {
        passwordMode = mode;
    }

    private void bindListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap does nothing.
                if(null != yesListener) {
                    yesListener.onClick();
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != noListener) {
                    noListener.onClick();
                }
            }
        });
    }

    /**
     * Every null value hides its view. A missing hint hides both the input and its frame, so
     * setting a hint is what turns the text field on.
     */
    private void fillViews() {
        if(null != titleValue) {
            titleText.setText(titleValue);
        } else {
            titleText.setVisibility(View.GONE);
        }

        if(null != messageValue) {
            messageText.setText(messageValue);
        } else {
            messageText.setVisibility(View.GONE);
        }

        if(null != yesLabel) {
            yesButton.setText(yesLabel);
        } else {
            yesButton.setVisibility(View.GONE);
        }

        if(null != noLabel) {
            noButton.setText(noLabel);
        } else {
            noButton.setVisibility(View.GONE);
        }

        if (null != hintValue) {
            editText.setHint(hintValue);
        } else {
            editText.setVisibility(View.GONE);
            editFrame.setVisibility(View.GONE);
        }

        // Password mode starts with the input masked and wires the toggle. Otherwise the toggle is
        // hidden and the text shows plainly.
        if (passwordMode) {
            passwordToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    togglePasswordVisibility();
                }
            });
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            passwordToggle.setVisibility(View.GONE);
        }
    }

    /**
     * The ids come from the custom_dialog layout, so this must run after setContentView and before
     * fillViews uses the fields.
     */
    private void findViews() {
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        titleText = findViewById(R.id.title);
        messageText = findViewById(R.id.message);
        editText = findViewById(R.id.my_dialog_edit);
        passwordToggle = findViewById(R.id.my_dialog_show_edit);
        editFrame = findViewById(R.id.my_dialog_edit_frame);
    }

    /**
     * Flips between masked and plain text and swaps the icon to match. passwordVisible starts
     * false, matching the masked start.
     */
    private void togglePasswordVisibility() {
        if (passwordVisible) {

            passwordVisible = false;
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.btn_show_password_big);
        } else {
            passwordVisible = true;
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordToggle.setImageResource(R.drawable.btn_show_password_big_selected);
        }

        // Puts the cursor back at the end of the text after the transformation changes.
        editText.setSelection(editText.getText().length());
    }
}
