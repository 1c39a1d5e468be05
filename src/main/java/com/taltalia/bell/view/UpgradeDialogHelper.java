/*
 * A single helper for the whole process that shows a "device version too low" dialog, one at a
 * time. The holder class creates the instance on the first getInstance call, using JVM class
 * initialisation. showUpgradeRequired keeps one dialog per owning activity and returns early while
 * it is showing. The upgrade button opens the upgrade screen, and cancelling finishes the
 * activity. Both paths clear the shared field, so the next call starts fresh.
 */
package com.taltalia.bell.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.DeviceUpgradeActivity;
import com.taltalia.bell.entity.DeviceBean;

/**
 * 裝置升級對話方框
 */
public class UpgradeDialogHelper {

    private CustomDialog dialog;

    private UpgradeDialogHelper() {}

    public static UpgradeDialogHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final UpgradeDialogHelper INSTANCE = new UpgradeDialogHelper();
    }

    /**
     * 顯示裝置升級對話方框
     * @param activity 彈框需要所屬页面
     * @param device 需要升級的裝置
     */
    public void showUpgradeRequired(final Activity activity, final DeviceBean device) {
        // 創建裝置升級對話方框
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            // The dialog is bound to the activity it was built with; another activity, or the same
            // screen recreated, gets a dialog of its own.
            dialog = new CustomDialog(activity);
            dialog.setOwnerActivity(activity);
        }
        // 同時只能有一個對話方框存在顯示
        if (dialog.isShowing()) return;

        // 設置裝置版本過低對話方框內容，點擊升級按鈕後對話方框消失並開啟"裝置升級頁面"
        dialog.setMessageText(activity.getString(R.string.K2704_device_version_too_low));
        dialog.setPositiveButton(activity.getString(R.string.K2692_upgrade), new CustomDialog.PositiveClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // Clearing the field makes the next call build a new dialog instead of reusing the
                // dismissed one.
                dialog = null;
                Intent intent = new Intent(activity,DeviceUpgradeActivity.class);
                intent.putExtra("dev_info", device);
                activity.startActivity(intent);
            }
        });
        // Outside taps no longer close the dialog. A back press cancels it, and the listener below
        // then finishes the owning activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                dialog = null;
                activity.finish();
            }
        });
        dialog.show();
    }
}
