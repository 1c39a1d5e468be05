/*
 * Wires a DAWifiEditActivity to its layout. The constructor looks up three EditText fields, one
 * CheckBox and two ImageView fields in the given root view and writes them into the activity. It
 * then attaches a debounced click listener to seven views, and each listener forwards to the
 * activity's onViewClicked. References to the clicked views are kept here so unbind can detach
 * their listeners. unbind is meant to run once after construction: it nulls the activity's fields
 * and the listeners, and a second call throws.
 */
package com.taltalia.bell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.extel.extelconnect.R;

public class DAWifiEditActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses a null value here to detect a repeated
   * call.
   */
  private DAWifiEditActivity target;

  /**
   * Clickable views are held even when the activity has no field for them, so unbind can remove
   * their listeners.
   */
  private View leftView;

  private View rightView;

  private View showPasswordView;

  private View showPasswordConfirmView;

  private View wifiSwitchView;

  private View nextView;

  private View backgroundView;

  public DAWifiEditActivity_ViewBinding(final DAWifiEditActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is absent from source or the
    // view is not of the requested class, so a layout without this id fails at binding time rather
    // than later.
    target.etWifiName = Utils.findRequiredViewAsType(source, R.id.et_wifi_name, "field 'etWifiName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // One lookup serves both the field and the click handler; the description string only shows up
    // in the exception message when the view is missing.
    view = Utils.findRequiredView(source, R.id.iv_show_password, "field 'ivShowPassword' and method 'onViewClicked'");
    target.ivShowPassword = Utils.castView(view, R.id.iv_show_password, "field 'ivShowPassword'", ImageView.class);
    showPasswordView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first has been fully
    // handled on the main thread, and passes the clicked view so the shared onViewClicked receives
    // it as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.cbSavePassword = Utils.findRequiredViewAsType(source, R.id.cb_save_password, "field 'cbSavePassword'", CheckBox.class);
    target.etPasswordConfirm = Utils.findRequiredViewAsType(source, R.id.et_password_confirm, "field 'etPasswordConfirm'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_show_password_confirm, "field 'ivShowPasswordConfirm' and method 'onViewClicked'");
    target.ivShowPasswordConfirm = Utils.castView(view, R.id.iv_show_password_confirm, "field 'ivShowPasswordConfirm'", ImageView.class);
    showPasswordConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The left, right, Wi-Fi switch, next and background views only get a click handler, so they
    // are looked up with findRequiredView and referenced solely from this class's fields.
    view = Utils.findRequiredView(source, R.id.iv_left, "method 'onViewClicked'");
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_right, "method 'onViewClicked'");
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_wifi_switch, "method 'onViewClicked'");
    wifiSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_next, "method 'onViewClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_background, "method 'onViewClicked'");
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DAWifiEditActivity target = this.target;
    // Reading target into a local first lets the guard run before anything is cleared, so a second
    // unbind throws instead of touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields read as null, so any use of them after unbind fails.
    target.etWifiName = null;
    target.etPassword = null;
    target.ivShowPassword = null;
    target.cbSavePassword = null;
    target.etPasswordConfirm = null;
    target.ivShowPasswordConfirm = null;

    // Each listener is removed before the reference is dropped, because the anonymous listener
    // captures the activity and the view would otherwise keep it reachable.
    showPasswordView.setOnClickListener(null);
    showPasswordView = null;
    showPasswordConfirmView.setOnClickListener(null);
    showPasswordConfirmView = null;
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
    wifiSwitchView.setOnClickListener(null);
    wifiSwitchView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
  }
}
