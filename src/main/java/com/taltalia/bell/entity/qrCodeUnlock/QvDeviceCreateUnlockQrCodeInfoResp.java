/*
 * Holds the two strings returned when a QR code is created, qrCodeInfo and url, and carries them
 * between Android components as a Parcelable.
 */
package com.taltalia.bell.entity.qrCodeUnlock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description : 设备生成解锁二维码返回信息实体类
 */
public class QvDeviceCreateUnlockQrCodeInfoResp implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<QvDeviceCreateUnlockQrCodeInfoResp> CREATOR = new Creator<QvDeviceCreateUnlockQrCodeInfoResp>() {
        @Override
        public QvDeviceCreateUnlockQrCodeInfoResp createFromParcel(Parcel source) {
            return new QvDeviceCreateUnlockQrCodeInfoResp(source);
        }

        @Override
        public QvDeviceCreateUnlockQrCodeInfoResp[] newArray(int size) {
            return new QvDeviceCreateUnlockQrCodeInfoResp[size];
        }
    };
    private String qrCodeInfo;
    private String url;

    public String getQrCodeInfo() {
        return qrCodeInfo;
    }

    public void setQrCodeInfo(String qrCodeInfo) {
        this.qrCodeInfo = qrCodeInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "QvDeviceSetUnlockQrCodeInfoResp{" +
                "qrCodeInfo='" + qrCodeInfo + '\'' +
                ", url='" + url + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // qrCodeInfo is written before url. The Parcel constructor reads the two in that order, so
        // swapping either side would exchange the values without any error, since both are
        // strings.
        dest.writeString(this.qrCodeInfo);
        dest.writeString(this.url);
    }

    public QvDeviceCreateUnlockQrCodeInfoResp() {
    }

    /**
     * Reads exactly the two strings writeToParcel wrote, in the same order.
     */
    protected QvDeviceCreateUnlockQrCodeInfoResp(Parcel in) {
        this.qrCodeInfo = in.readString();
        this.url = in.readString();
    }
}
