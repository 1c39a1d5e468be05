/*
 * Collects the values used while adding a device (access-point and target credentials, uid, auth
 * code, account name and two counts) and carries them between Android components as a Parcelable.
 * Setters fill the fields step by step. The Parcel constructor must read in the same order that
 * writeToParcel writes, and CREATOR relies on that pairing.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceAddInfo implements Parcelable {
    private String apName;
    private String apPassword;
    private String uid;
    private String authCode;
    private String type;
    private String targetName;
    private String targetPassword;
    private String name;
    private String username;
    private int userCameraNum;
    private int userCctvNum;

    /**
     * Starts at -1, and because it is parceled like any other int, a value that was never set
     * still arrives as -1 on the receiving side.
     */
    private int addType = -1;

    /**
     * Reads nine strings and then three ints. Adding a field means inserting its read here and its
     * write in writeToParcel at the same position; otherwise every later field is shifted onto the
     * wrong value.
     */
    protected DeviceAddInfo(Parcel in) {
        apName = in.readString();
        apPassword = in.readString();
        uid = in.readString();
        authCode = in.readString();
        type = in.readString();
        targetName = in.readString();
        targetPassword = in.readString();
        name = in.readString();
        username = in.readString();
        userCameraNum = in.readInt();
        userCctvNum = in.readInt();
        addType = in.readInt();
    }

    /**
     * Leaves the strings null, the two counts at 0 and addType at -1.
     */
    public DeviceAddInfo() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apName);
        dest.writeString(apPassword);
        dest.writeString(uid);
        dest.writeString(authCode);
        dest.writeString(type);
        dest.writeString(targetName);
        dest.writeString(targetPassword);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeInt(userCameraNum);
        dest.writeInt(userCctvNum);
        dest.writeInt(addType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setApName(String apName) {
        this.apName = apName;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetPassword() {
        return targetPassword;
    }

    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    public static final Creator<DeviceAddInfo> CREATOR = new Creator<DeviceAddInfo>() {
        @Override
        public DeviceAddInfo createFromParcel(Parcel in) {
            return new DeviceAddInfo(in);
        }

        @Override
        public DeviceAddInfo[] newArray(int size) {
            return new DeviceAddInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, with null strings shown as 'null' and addType shown as -1 when it
        // was never set.
        return "DeviceAddInfo{" +
                "apName='" + apName + '\'' +
                ", apPassword='" + apPassword + '\'' +
                ", uid='" + uid + '\'' +
                ", authCode='" + authCode + '\'' +
                ", type='" + type + '\'' +
                ", targetName='" + targetName + '\'' +
                ", targetPassword='" + targetPassword + '\'' +
                ", name='" + name + '\'' +
                ", username='" + username + '\'' +
                ", userCameraNum=" + userCameraNum +
                ", userCctvNum=" + userCctvNum +
                ", addType=" + addType +
                '}';
    }
}
