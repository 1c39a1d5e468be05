/*
 * Describes a shared device: identity and owner fields, share code and link, expiry, two counters
 * and a map of named permission flags. It is mutable through setters and travels between Android
 * components as a Parcelable. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them, and CREATOR links the two. Only some fields have setters; count,
 * limits, id, expireTime and powers are filled by the Parcel constructor or keep their defaults.
 */
package com.taltalia.bell.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DeviceShareInfo implements Parcelable {

    private String uid;
    private String oemId;
    private String from;
    private String appVersion;
    private String ownerId;
    private String shareCode;

    private String url;
    private String name;
    private String expireTime;
    private int count;
    private int limits;
    private String id;
    /**
     * Never null in a bean built by either constructor: the no-argument path starts with this
     * empty map, and the Parcel path creates a new map sized to the incoming count.
     */
    private Map<String, Boolean> powers = new HashMap<>();

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getOemId() {
        return oemId;
    }

    public void setOemId(String oemId) {
        this.oemId = oemId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExpireTime() {
        return expireTime;
    }

    @Override
    public String toString() {
        // Prints the permission map under the label powersMap in HashMap's own text form, for
        // example {a=true}, with entries in no fixed order.
        return "DeviceShareInfo{" +
                "uid='" + uid + '\'' +
                ", oemId='" + oemId + '\'' +
                ", from='" + from + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", ownerId='" + ownerId + '\'' +
                ", shareCode='" + shareCode + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", count=" + count +
                ", limits=" + limits +
                ", id='" + id + '\'' +
                ", powersMap=" + powers +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.oemId);
        dest.writeString(this.from);
        dest.writeString(this.appVersion);
        dest.writeString(this.ownerId);
        dest.writeString(this.shareCode);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.expireTime);
        dest.writeInt(this.count);
        dest.writeInt(this.limits);
        dest.writeString(this.id);
        // The map is written as its size followed by one key and one value per entry; the reader
        // depends on that count to know how many pairs follow.
        dest.writeInt(this.powers.size());
        for (Map.Entry<String, Boolean> entry : this.powers.entrySet()) {
            dest.writeString(entry.getKey());
            // writeValue tags the Boolean with its type, so a null value survives the trip and
            // readValue returns it as null.
            dest.writeValue(entry.getValue());
        }
    }

    public DeviceShareInfo() {
    }

    protected DeviceShareInfo(Parcel in) {
        this.uid = in.readString();
        this.oemId = in.readString();
        this.from = in.readString();
        this.appVersion = in.readString();
        this.ownerId = in.readString();
        this.shareCode = in.readString();
        this.url = in.readString();
        this.name = in.readString();
        this.expireTime = in.readString();
        this.count = in.readInt();
        this.limits = in.readInt();
        this.id = in.readString();
        int powersSize = in.readInt();
        // The incoming size is used only as the initial capacity, so a count of zero yields an
        // empty map and the loop below does not run.
        this.powers = new HashMap<String, Boolean>(powersSize);
        for (int i = 0; i < powersSize; i++) {
            String key = in.readString();
            // The class loader argument lets readValue rebuild the stored value. The cast holds
            // because the map's declared type lets writeToParcel put in nothing but Booleans or
            // null.
            Boolean value = (Boolean) in.readValue(Boolean.class.getClassLoader());
            this.powers.put(key, value);
        }
    }

    public static final Creator<DeviceShareInfo> CREATOR = new Creator<DeviceShareInfo>() {
        @Override
        public DeviceShareInfo createFromParcel(Parcel in) {
            return new DeviceShareInfo(in);
        }

        @Override
        public DeviceShareInfo[] newArray(int size) {
            return new DeviceShareInfo[size];
        }
    };
}
