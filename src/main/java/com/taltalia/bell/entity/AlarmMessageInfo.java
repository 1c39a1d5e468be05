/*
 * Turns an AlarmMessage from the device library into a small Parcelable record and adds a device
 * name and an alarm flag that the caller supplies, so the result can be passed between Android
 * components. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR ties the two together.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.sydefen.service.AlarmMessage;
import com.taltalia.core.util.Logger;

public class AlarmMessageInfo implements Parcelable {
    private String alarmTime;// 报警时间
    private String deviceName;
    private String gid;
    private int channel = 0;// 报警通道
    private String typeCode; // 报警类型
    private boolean alarmFlag; // 是不是报警

    public AlarmMessageInfo() {
        super();
    }

    protected AlarmMessageInfo(Parcel in) {
        this.alarmTime = in.readString();
        this.deviceName = in.readString();
        this.gid = in.readString();
        this.channel = in.readInt();
        this.typeCode = in.readString();
        // The boolean travels as a byte: writeToParcel writes 1 or 0, and any nonzero byte reads
        // back as true.
        this.alarmFlag = in.readByte() != 0;
    }

    public AlarmMessageInfo(AlarmMessage message, String deviceName, boolean alarmFlag) {
        super();
        alarmTime = message.getAlarmTime();
        this.deviceName = deviceName;
        gid = message.getGid();
        typeCode = message.getTypeCode();
        this.alarmFlag = alarmFlag;

        // The library's channel id is parsed and then raised by one, so "0" becomes channel 1. If
        // parsing fails, including on null, the exception is logged and channel keeps its default
        // of 0, because the increment is skipped.
        try {
            channel = Integer.parseInt(message.getChannelId());
            channel++;
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getGid() {
        return gid;
    }

    public int getChannel() {
        return channel;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public boolean getAlarmFlag() {
        return alarmFlag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.alarmTime);
        dest.writeString(this.deviceName);
        dest.writeString(this.gid);
        dest.writeInt(this.channel);
        dest.writeString(this.typeCode);
        dest.writeByte(this.alarmFlag ? (byte) 1 : (byte) 0);
    }

    public static final Creator<AlarmMessageInfo> CREATOR = new Creator<AlarmMessageInfo>() {
        @Override
        public AlarmMessageInfo createFromParcel(Parcel in) {
            return new AlarmMessageInfo(in);
        }

        @Override
        public AlarmMessageInfo[] newArray(int size) {
            return new AlarmMessageInfo[size];
        }
    };
}
