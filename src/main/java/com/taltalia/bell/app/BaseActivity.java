/*
 * Base activity that gives subclasses a shared lifecycle. onCreate initialises the SDK and
 * registers the activity with BaseApplication. When getLayoutId returns a positive id, it then
 * sets the layout, binds views with ButterKnife, restores saved state and calls initViews,
 * initData and initListeners in that order. onResume builds the ImmersionBar styling once:
 * transparent in landscape, coloured and window-fitting in portrait. onConfigurationChanged
 * re-applies that styling only when immersion is enabled. onDestroy undoes the registration, the
 * dialog, the bar and the binding. Subclasses also get toast, progress-dialog, navigation and
 * keyboard helpers.
 */
package com.taltalia.bell.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.extel.extelconnect.R;
import com.gyf.barlibrary.ImmersionBar;
import com.taltalia.bell.activity.MainTabActivity;
import com.taltalia.bell.device.SdkManager;
import com.taltalia.bell.utils.DeviceShareUtil;
import com.taltalia.common.app.BaseApplication;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.ToastUtil;

public abstract class BaseActivity extends FragmentActivity{
    /**
     * Setting the status bar font icon color
     * true-dark font and icon
     * false-white font and icon
     */
    private boolean statusBarDarkFont = true;
    protected ImmersionBar immersionBar;
    /**
     * Points at this activity from onCreate until onDestroy sets it to null, and isActivityGone
     * treats null as gone.
     */
    protected Activity currentActivity;
    /**
     * View binding框架：Butterknife
     */
    private Unbinder unbinder;
    /**
     * Defaults to false, so onConfigurationChanged restyles nothing until a subclass calls
     * setImmersionEnabled(true).
     */
    private boolean immersionEnabled;
    protected ProgressDialog progressDialog;
    /**
     * Read when the bar is first built in onResume, so set it before the first resume; later
     * changes only affect onConfigurationChanged.
     */
    private boolean fitsWindows = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;

        Logger.info("Activity - " + this.getClass().getSimpleName() + ": onCreate");

        // Runs on every activity creation, so init receives the same Application each time.
        SdkManager.getInstance().init(getApplication());

        BaseApplication.addActivity(this);

        // A subclass that keeps the default 0 gets no layout, no binding, no restoreState call and
        // none of the three init hooks.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());

            // Must follow setContentView so the bound views already exist.
            unbinder = ButterKnife.bind(this);

            // Only on recreation, and before initViews, so the hooks see restored fields.
            if (null != savedInstanceState) {
                restoreState(savedInstanceState);
            }
            initViews();
            initData();
            initListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.info("Activity - " + this.getClass().getSimpleName() + ": onResume");
        // Below API 18 no bar is built, so onConfigurationChanged and onDestroy skip it because it
        // stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Built once per activity and reused on later resumes, so the orientation at the first
            // resume decides the initial style.
            if (immersionBar == null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    immersionBar = ImmersionBar.with(this).fitsSystemWindows(false).transparentBar();
                } else {
                    immersionBar = ImmersionBar.with(this).fitsSystemWindows(fitsWindows).navigationBarColor(android.R.color.black);
                    if (fitsWindows) {
                        // The coloured status bar is set only when the content fits the system
                        // windows; otherwise the content draws under the bar.
                        immersionBar.statusBarColor(R.color.app_title_bg);
                    }
                }
                // Applies the font colour and the resize keyboard mode, and init() commits the
                // whole configuration.
                immersionBar.statusBarDarkFont(statusBarDarkFont, 0.2f)
                        .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).init();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("Activity - " + this.getClass().getSimpleName() + ": onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.info("Activity - " + this.getClass().getSimpleName() + ": onDestroy");

        BaseApplication.removeActivity(this);
        // Dismissing here keeps a showing dialog from outliving its window.
        dismissProgress();
        currentActivity = null;

        if (immersionBar != null){
            immersionBar.destroy();
        }

        // ButterKnife hands back Unbinder.EMPTY when nothing was bound, so there is nothing to
        // unbind.
        if (unbinder != null && unbinder != Unbinder.EMPTY){
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape switches to a transparent, non-fitting bar; portrait restores the coloured,
        // fitting one.
        if (immersionEnabled && immersionBar != null && fitsWindows) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                immersionBar.fitsSystemWindows(false).transparentBar().init();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                immersionBar.fitsSystemWindows(true).statusBarColor(R.color.app_title_bg)
                        .navigationBarColor(android.R.color.black).init();
            }
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void handleEvent(String event, int requestType){


    }

    /**
     * Allow Title Bar Immersive Mode
     * @param enabled
     */
    public void setImmersionEnabled(boolean enabled) {
        this.immersionEnabled = enabled;
    }

    public void setFitsWindows(boolean fitsWindows) {
        this.fitsWindows = fitsWindows;
    }

    /**
     * Setting the status bar font icon color
     * true-dark font and icon
     * false-white font and icon
     * @param statusBarDarkFont
     */
    public void setStatusBarDarkFont(boolean statusBarDarkFont) {
        this.statusBarDarkFont = statusBarDarkFont;
    }

    protected void restoreState(Bundle savedInstanceState) {
    }

    protected abstract void initViews();
    protected abstract void initData();
    protected abstract void initListeners();
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Show Toast indicator
     * @param message
     */
    public void showToast(String message) {
        // A null message is ignored without showing anything.
        if (null == message) { return; }
        ToastUtil.show(message);
    }

    public void showToastById(int messageId) {
        // A resource id of 0 is treated as no message.
        if (messageId == 0) { return; }
        ToastUtil.show(messageId);
    }

    public void showErrorById(int resId) {
        if (resId == 0) { return; }
        ToastUtil.showMessage(resId);
    }

    public void showError(int resId) {
        showErrorById(resId);
    }

    /**
     * The numeric code is turned into message text by DeviceShareUtil before it is shown.
     */
    public void showErrorByCode(int errorCode) {
        ToastUtil.showMessage(DeviceShareUtil.getErrorMessage(errorCode));
    }

    /**
     * 当前视图是否已销毁或正在结束
     */
    public boolean isActivityGone() {
        // Also true after onDestroy, because currentActivity is cleared there.
        return this.currentActivity == null || this.currentActivity.isDestroyed() || this.currentActivity.isFinishing();
    }

    /**
     * Show Loding window
     */
    public void showProgress() {
        ensureProgressDialog();

        // Repeated calls while the dialog is visible do nothing; the custom layout replaces the
        // default content after show().
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
            progressDialog.setContentView(R.layout.publico_custom_progress_dlg);
        }
    }

    /**
     * 关闭Loding窗口
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void ensureProgressDialog() {
        if (progressDialog == null) {
            // Created lazily once and reused. Back can cancel it, but a touch outside cannot.
            progressDialog = new ProgressDialog(this, R.style.CustomDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
    }

    /**
     * 跳转到主页
     */
    protected void gotoMainTab()  {
        startActivity(new Intent(BaseActivity.this, MainTabActivity.class));
        // Finishing removes this activity from the back stack behind the main tab.
        finish();
    }

    /**
     * Hide keyboard
     */
    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            // Uses the decor view's token so the keyboard can be hidden without knowing which view
            // has focus.
            inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
