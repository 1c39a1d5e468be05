/*
 * Reads a device share text from the system clipboard and parses it into a DeviceShareInfo. Shares
 * made on this phone and shares for devices already known are dropped, and the rest open
 * DeviceAddActivity. A single lazily created instance keeps the ClipboardManager. init must set it
 * first, or every shareFromClipboard call returns early.
 */
package com.taltalia.bell.share;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.extel.extelconnect.R;
import com.taltalia.bell.activity.DeviceAddActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.device.DeviceManager;
import com.taltalia.bell.entity.DeviceShareInfo;
import com.taltalia.bell.utils.DeviceShareUtil;
import com.taltalia.core.util.DigestUtils;
import com.taltalia.core.util.Logger;
import com.taltalia.core.util.NetworkUtils;
import com.taltalia.core.util.ToastUtil;

public class DeviceShareClipboard {

    private ClipboardManager clipboardManager;

    private DeviceShareClipboard() {}

    /**
     * SingletonHolder is loaded on the first call, so the JVM's class initialization creates the
     * instance lazily and only once.
     */
    public static DeviceShareClipboard getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * If the service lookup returns null, the field stays null and shareFromClipboard only logs
     * and returns.
     */
    public void init(Application application) {
        clipboardManager = (ClipboardManager)application.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            Logger.error("clipboardManager is null!");
        }
    }

    public void shareFromClipboard(Context context) {
        if (clipboardManager == null ||
                !clipboardManager.hasPrimaryClip() || clipboardManager.getPrimaryClip() == null
                || clipboardManager.getPrimaryClip().getItemCount() <= 0) {
            Logger.info("clipboard is null");
            return;
        }

        // Only the first clip item is read. An item whose getText is null, such as a URI-only
        // item, ends the call here.
        CharSequence addText = clipboardManager.getPrimaryClip().getItemAt(0).getText();
        if (addText == null) {
            Logger.info("add text is null");
            return;
        }

        DeviceShareInfo shareInfo = parseShareInfo(String.valueOf(addText));
        if (shareInfo == null) {
            Logger.info("device share info is null");
            return;
        }
        // After a successful parse, the clipboard is replaced with a single space, even if the uid
        // check or the duplicate check below then stops the share. A later call therefore no
        // longer sees the same text.
        ClipData clip = ClipData.newPlainText(null, " ");
        clipboardManager.setPrimaryClip(clip);

        if (TextUtils.isEmpty(shareInfo.getUid())) {
            Logger.info("uid is null");
            return;
        }
        // If a device is already found for this uid, a toast is shown instead of the add screen.
        if (DeviceManager.getInstance().findDevice(BellApplication.getContext(), shareInfo.getUid(), 2) != null) {
            ToastUtil.show(R.string.key_device_exist);
            return;
        }
        Logger.info("find share device");
        openAddDevice(context, shareInfo);
    }

    /**
     * Can be called directly with any non-null DeviceShareInfo; its toString is called first. The
     * uid is sent as the GID extra and the name as the NAME extra.
     */
    public void openAddDevice(Context context, DeviceShareInfo shareInfo) {
        Logger.info("dealWithDeviceShareInfo: " + shareInfo.toString());
        Intent intent = new Intent(context, DeviceAddActivity.class);
        intent.putExtra("GID", shareInfo.getUid());
        intent.putExtra("NAME", shareInfo.getName());
        context.startActivity(intent);
    }

    /**
     * Returns null when DeviceShareUtil cannot parse the text or when the share belongs to this
     * phone.
     */
    private DeviceShareInfo parseShareInfo(String addText) {
        DeviceShareInfo shareInfo = DeviceShareUtil.parseShareInfo(addText);
        if (shareInfo == null) return null;
        // Shares whose owner id equals the digest of this phone's device id (the owner id
        // ShareDeviceActivity writes) are dropped. An empty digest
        // never filters anything.
        String macToken = NetworkUtils.getDeviceId(BellApplication.getContext());
        String digestToken = DigestUtils.digestToken(macToken);
        if (!TextUtils.isEmpty(digestToken) && digestToken.equals(shareInfo.getOwnerId())) {
            Logger.info("filter: " + addText);
            return null;
        }
        Logger.info("find share info: " + addText);
        return shareInfo;
    }

    private static class SingletonHolder {
        private static final DeviceShareClipboard INSTANCE = new DeviceShareClipboard();
    }
}
