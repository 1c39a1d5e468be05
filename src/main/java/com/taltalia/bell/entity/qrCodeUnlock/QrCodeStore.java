/*
 * Keeps one static list of QrCode entries shared by every caller, and looks entries up by their
 * qrCodeInfo string.
 */
package com.taltalia.bell.entity.qrCodeUnlock;

import java.util.ArrayList;
import java.util.List;

public class QrCodeStore {
    public static List<QvDeviceUnlockQrCodeInfo.QrCode> qrCodes = new ArrayList<>();

    /**
     * Linear scan that returns the first entry whose qrCodeInfo equals the argument. A null
     * argument or no match gives null, and entries whose qrCodeInfo is null never match.
     */
    public static QvDeviceUnlockQrCodeInfo.QrCode findQrCode(String qrCodeInfo) {
        if (qrCodeInfo == null) {
            return null;
        }
        for (QvDeviceUnlockQrCodeInfo.QrCode qrCode : qrCodes) {
            if (qrCodeInfo.equals(qrCode.getQrCodeInfo())) {
                return qrCode;
            }
        }
        return null;
    }
}
