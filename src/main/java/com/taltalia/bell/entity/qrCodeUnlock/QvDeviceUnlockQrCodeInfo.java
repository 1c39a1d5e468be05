/*
 * Models the stored unlock QR codes: each QrCode has a name, start time, use count, an identifying
 * qrCodeInfo string, a validTime and a tree of channels and locks. Every level is Parcelable, and
 * each writeToParcel writes fields in the order its Parcel constructor reads them. Lists go
 * through writeList/readList, which record each element's class so that element's CREATOR can
 * rebuild it. QvDeviceCreateUnlockQrCodeInfo.toQrCode builds QrCode entries, and QrCodeStore keeps
 * a list of them that it searches by qrCodeInfo.
 */
package com.taltalia.bell.entity.qrCodeUnlock;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 设备解锁二维码信息实体类
 */
public class QvDeviceUnlockQrCodeInfo implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays.
     */
    public static final Creator<QvDeviceUnlockQrCodeInfo> CREATOR = new Creator<QvDeviceUnlockQrCodeInfo>() {
        @Override
        public QvDeviceUnlockQrCodeInfo createFromParcel(Parcel source) {
            return new QvDeviceUnlockQrCodeInfo(source);
        }

        @Override
        public QvDeviceUnlockQrCodeInfo[] newArray(int size) {
            return new QvDeviceUnlockQrCodeInfo[size];
        }
    };
    /**
     * Written to and read from parcels, but this class offers only a setter for it.
     */
    private String name;
    private List<QrCode> qrCodes;

    /**
     * Starts with an empty list, and no setter replaces it. getQrCodes returns this live list, so
     * callers fill it by adding to it.
     */
    public QvDeviceUnlockQrCodeInfo() {
        qrCodes = new ArrayList<>();
    }

    protected QvDeviceUnlockQrCodeInfo(Parcel in) {
        this.name = in.readString();
        this.qrCodes = new ArrayList<>();
        // The QrCode class loader lets readList rebuild each element through QrCode.CREATOR.
        in.readList(this.qrCodes, QrCode.class.getClassLoader());
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QrCode> getQrCodes() {
        return qrCodes;
    }

    @Override
    public String toString() {
        return "QvDeviceUnlockQrCodeInfo{" +
                "qrCodeList=" + qrCodes +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the name and then the list, in the same order.
        dest.writeString(this.name);
        dest.writeList(this.qrCodes);
    }

    /**
     * One unlock QR code. Its channel list has no setter, so it is filled only through the live
     * list from getChannels, as toQrCode does.
     */
    public static class QrCode implements Parcelable {
        public static final Creator<QrCode> CREATOR = new Creator<QrCode>() {
            @Override
            public QrCode createFromParcel(Parcel source) {
                return new QrCode(source);
            }

            @Override
            public QrCode[] newArray(int size) {
                return new QrCode[size];
            }
        };
        private String name;
        private List<Channel> channels;
        private String startTime;
        /**
         * toQrCode copies this from the create input's times.
         */
        private int times;
        /**
         * The key that QrCodeStore.findQrCode compares with equals; a null value never matches.
         * toQrCode leaves it null.
         */
        private String qrCodeInfo;
        /**
         * The only long in the parcel, written with writeLong and read with readLong; toQrCode
         * leaves it 0.
         */
        private long validTime;

        /**
         * channels is non-null after either constructor and is never reassigned.
         */
        public QrCode() {
            this.channels = new ArrayList<>();
        }

        /**
         * Reads name, channels, startTime, times, qrCodeInfo and validTime in exactly the order
         * writeToParcel writes them.
         */
        protected QrCode(Parcel in) {
            this.name = in.readString();
            this.channels = new ArrayList<>();
            // The Channel class loader lets readList rebuild each element as this file's Channel.
            in.readList(this.channels, Channel.class.getClassLoader());
            this.startTime = in.readString();
            this.times = in.readInt();
            this.qrCodeInfo = in.readString();
            this.validTime = in.readLong();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Channel> getChannels() {
            return channels;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }

        public String getQrCodeInfo() {
            return qrCodeInfo;
        }

        public void setQrCodeInfo(String qrCodeInfo) {
            this.qrCodeInfo = qrCodeInfo;
        }

        public long getValidTime() {
            return validTime;
        }

        public void setValidTime(long validTime) {
            this.validTime = validTime;
        }

        @Override
        public String toString() {
            return "QrCode{" +
                    "qrCodeName='" + name + '\'' +
                    ", channelList=" + channels +
                    ", startTime='" + startTime + '\'' +
                    ", times=" + times +
                    ", validTime=" + validTime +
                    ", qrCodeInfo='" + qrCodeInfo + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any change here must be mirrored in the Parcel constructor. validTime is eight bytes, so
         * writing or reading it with an int method would misalign the parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeList(this.channels);
            dest.writeString(this.startTime);
            dest.writeInt(this.times);
            dest.writeString(this.qrCodeInfo);
            dest.writeLong(this.validTime);
        }
    }

    /**
     * A channel inside a stored QrCode. Its locks list has no setter and is non-null after either
     * constructor.
     */
    public static class Channel implements Parcelable {
        public static final Creator<Channel> CREATOR = new Creator<Channel>() {
            @Override
            public Channel createFromParcel(Parcel source) {
                return new Channel(source);
            }

            @Override
            public Channel[] newArray(int size) {
                return new Channel[size];
            }
        };
        private int number;
        private String name;
        private List<Lock> locks;

        public Channel() {
            this.locks = new ArrayList<>();
        }

        /**
         * Reads the number, the name, then the lock list, in the order writeToParcel writes them.
         */
        protected Channel(Parcel in) {
            this.number = in.readInt();
            this.name = in.readString();
            this.locks = new ArrayList<>();
            // The Lock class loader lets readList rebuild each element through Lock.CREATOR.
            in.readList(this.locks, Lock.class.getClassLoader());
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns the live list; toQrCode adds each converted lock through it.
         */
        public List<Lock> getLocks() {
            return locks;
        }

        @Override
        public String toString() {
            return "Channel{" +
                    "channelNum=" + number +
                    ", channelName='" + name + '\'' +
                    ", lockList=" + locks +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.number);
            dest.writeString(this.name);
            dest.writeList(this.locks);
        }
    }

    /**
     * A lock in a stored code: lockNum is read and written through getNumber and setNumber,
     * describe holds the lock's name as toQrCode copies it, and numbers holds the create input's
     * numbers value.
     */
    public static class Lock implements Parcelable {
        public static final Creator<Lock> CREATOR = new Creator<Lock>() {
            @Override
            public Lock createFromParcel(Parcel source) {
                return new Lock(source);
            }

            @Override
            public Lock[] newArray(int size) {
                return new Lock[size];
            }
        };
        private int lockNum;
        private String describe;
        private int numbers;

        public int getNumber() {
            return lockNum;
        }

        public void setNumber(int lockNum) {
            this.lockNum = lockNum;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public int getNumbers() {
            return numbers;
        }

        public void setNumbers(int numbers) {
            this.numbers = numbers;
        }

        @Override
        public String toString() {
            return "Lock{" +
                    "lockNum=" + lockNum +
                    ", lockDescribe='" + describe + '\'' +
                    ", numbers=" + numbers +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * An int, a string and an int; the Parcel constructor reads the same three in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.lockNum);
            dest.writeString(this.describe);
            dest.writeInt(this.numbers);
        }

        public Lock() {
        }

        /**
         * Mirrors writeToParcel field for field; adding a field means changing both methods.
         */
        protected Lock(Parcel in) {
            this.lockNum = in.readInt();
            this.describe = in.readString();
            this.numbers = in.readInt();
        }
    }
}
