/*
 * Converts between device share links and DeviceShareInfo and maps sharing error codes to
 * localized text. parseShareInfo splits the query after the first '?' into '&'-separated
 * parameters, fills a DeviceShareInfo from them and accepts the result only for one fixed OEM id.
 * generateShareUrl writes the fields back as a query on info.getUrl(). getErrorMessage reads its
 * strings from BellApplication's resources through getAppString.
 */
package com.taltalia.bell.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.extel.extelconnect.R;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.DeviceShareInfo;
import com.taltalia.core.util.Logger;

public class DeviceShareUtil {

    private static DeviceShareUtil instance;

    /**
     * Lazily creates the shared instance under a class lock.
     */
    public static DeviceShareUtil getInstance() {
        if (instance == null) {
            synchronized (DeviceShareUtil.class) {
                if (instance == null) {
                    instance = new DeviceShareUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 从分享链接中拿到分享信息
     *
     * @param shareUrl 分享链接
     */
    public static DeviceShareInfo parseShareInfo(String shareUrl) {
        Logger.info("getShareInfo: " + shareUrl);
        // Both DeviceId and OemId must appear somewhere in the text, or null is returned before
        // any parsing.
        if (shareUrl == null || !shareUrl.contains("DeviceId") || !shareUrl.contains("OemId")) {
            return null;
        }
        // With no '?', indexOf gives -1 and the whole string becomes the query;
        // "a?OemId=X&DeviceId=U" yields the parameters "OemId=X" and "DeviceId=U".
        String paramString = shareUrl.substring(shareUrl.indexOf("?") + 1);
        String[] params = paramString.split("&");

        // Fewer than two parameters cannot hold both required fields, so null is returned.
        if (params.length < 2) {
            return null;
        }

        DeviceShareInfo info = new DeviceShareInfo();
        try {
            // Keys are matched with contains and values are taken after the first '='. Each
            // parameter is URL-decoded, and a later matching parameter overwrites an earlier one.
            for (String encoded : params) {
                // Decoding happens after the split, so an encoded %26 in a value such as the
                // device name stays inside that value instead of starting a new parameter.
                String param = Uri.decode(encoded);
                if (param.contains("InviteCode")) {
                    info.setShareCode(param.substring(param.indexOf("=") + 1));
                }

                if (param.contains("OwnerId")) {
                    info.setOwnerId(param.substring(param.indexOf("=") + 1));
                }
                if (param.contains("OemId")) {
                    info.setOemId(param.substring(param.indexOf("=") + 1));
                }
                if (param.contains("AppVersion")) {
                    info.setAppVersion(param.substring(param.indexOf("=") + 1));
                }
                if (param.contains("DeviceId")) {
                    info.setUid(param.substring(param.indexOf("=") + 1));
                }
                if (param.contains("DeviceName")) {
                    info.setName(param.substring(param.indexOf("=") + 1));
                }
                if (param.contains("From")) {
                    info.setFrom(param.substring(param.indexOf("=") + 1));
                }
            }
        } catch (Exception e) {
            // Any exception while filling the fields makes the whole link invalid.
            Logger.logThrowable(e);
            return null;
        }

        // Accepts only an OemId that equals G0059.
        if (!"G0059".equals(info.getOemId())) {
            Logger.info("oem id error");
            return null;
        }
        return info;
    }

    /**
     * 通过所有的参数生成分享的网页地址
     *
     * @param info 分享设备的基本信息
     */
    public String generateShareUrl(DeviceShareInfo info, String name) {
        Logger.info("generateShareUrl: " + info.toString());
        // Parameters are written in a fixed order; the device name is URL-encoded, the other
        // values are appended as they are. If DeviceId is empty, the URL ends with a trailing '&'.
        StringBuilder sb = new StringBuilder();
        sb.append(info.getUrl());
        sb.append("?");
        if (!TextUtils.isEmpty(info.getShareCode())) {
            sb.append("InviteCode=");
            sb.append(info.getShareCode());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(info.getOwnerId())) {
            sb.append("OwnerId=");
            sb.append(info.getOwnerId());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(info.getOemId())) {
            sb.append("OemId=");
            sb.append(info.getOemId());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(info.getName())) {
            sb.append("DeviceName=");
            sb.append(Uri.encode(info.getName()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(info.getUid())) {
            sb.append("DeviceId=");
            sb.append(info.getUid());
        }
        Logger.info("url = " + sb.toString());
        return sb.toString();
    }

    /**
     * 根据错误码获取错误信息
     */
    public static String getErrorMessage(int errorCode) {
        // -3, -2 and -1 map to their own messages; any other code, such as 7, gives the generic
        // failure text followed by ":7".
        switch (errorCode) {
            case -3:
                return getAppString(R.string.key_fail);
            case -2:
                return getAppString(R.string.key_create_unlock_code_error_max);
            case -1:
                return getAppString(R.string.key_operation_failed);
            default:
                return getAppString(R.string.key_operation_failed) + ":" + errorCode;
        }
    }

    private static String getAppString(int resId) {
        return BellApplication.getInstance().getString(resId);
    }
}
