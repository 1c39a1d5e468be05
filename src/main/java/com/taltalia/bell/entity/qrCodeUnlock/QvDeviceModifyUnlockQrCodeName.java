/*
 * Carries a QR code and the new name for it. JsonHelper.setModifyUnlockQrCodeNameRequest copies
 * both into a rename request. The class is Parcelable and writes qrCode before name.
 */
package com.taltalia.bell.entity.qrCodeUnlock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description : 修改二维码名请求实体类
 */
public class QvDeviceModifyUnlockQrCodeName implements Parcelable {
    public static final Creator<QvDeviceModifyUnlockQrCodeName> CREATOR = new Creator<QvDeviceModifyUnlockQrCodeName>() {
        @Override
        public QvDeviceModifyUnlockQrCodeName createFromParcel(Parcel source) {
            return new QvDeviceModifyUnlockQrCodeName(source);
        }

        @Override
        public QvDeviceModifyUnlockQrCodeName[] newArray(int size) {
            return new QvDeviceModifyUnlockQrCodeName[size];
        }
    };
    private String name;
    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is qrCode then name, the reverse of the field declarations. Because
        // both are strings, a mismatch with the Parcel constructor would swap them without any
        // error.
        dest.writeString(this.qrCode);
        dest.writeString(this.name);
    }

    public QvDeviceModifyUnlockQrCodeName() {
    }

    /**
     * Reads qrCode first, mirroring writeToParcel.
     */
    protected QvDeviceModifyUnlockQrCodeName(Parcel in) {
        this.qrCode = in.readString();
        this.name = in.readString();
    }
}
