/*
 * Holds the input for a new unlock QR code: a name, a start time, two counts and a tree of
 * channels, each listing locks. JsonHelper.setUnlockQrCodeInfoRequest reads these fields to build
 * the create request, and toQrCode turns them into the stored QvDeviceUnlockQrCodeInfo.QrCode
 * model. The outer class and both nested classes are Parcelable, and each writeToParcel writes
 * fields in the order its Parcel constructor reads them. The nested lists go through
 * writeList/readList, which record each element's class and rebuild it through that class's
 * CREATOR.
 */
package com.taltalia.bell.entity.qrCodeUnlock;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltalia.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 设备解锁二维码信息实体类
 */
public class QvDeviceCreateUnlockQrCodeInfo implements Parcelable {
    /**
     * Android uses this to rebuild instances from a Parcel and to size arrays; it only delegates
     * to the Parcel constructor.
     */
    public static final Creator<QvDeviceCreateUnlockQrCodeInfo> CREATOR = new Creator<QvDeviceCreateUnlockQrCodeInfo>() {
        @Override
        public QvDeviceCreateUnlockQrCodeInfo createFromParcel(Parcel source) {
            return new QvDeviceCreateUnlockQrCodeInfo(source);
        }

        @Override
        public QvDeviceCreateUnlockQrCodeInfo[] newArray(int size) {
            return new QvDeviceCreateUnlockQrCodeInfo[size];
        }
    };
    private String name;
    /**
     * Non-null after either constructor, but setChannels can replace it with any list. A null list
     * makes both toQrCode and the JSON builder throw NullPointerException.
     */
    private List<Channel> channels;
    private int times;
    /**
     * Applied by toQrCode to every lock it creates, not stored once per code.
     */
    private int numbers;
    /**
     * Sent in the create request and carried through parcels, but toQrCode does not copy it.
     */
    private String startTime;

    /**
     * Starts with an empty channel list, so callers can add to getChannels() without a null check.
     */
    public QvDeviceCreateUnlockQrCodeInfo() {
        channels = new ArrayList<>();
    }

    /**
     * Reads name, channels, times, numbers and startTime in exactly the order writeToParcel writes
     * them. A change on one side must be mirrored on the other.
     */
    protected QvDeviceCreateUnlockQrCodeInfo(Parcel in) {
        this.name = in.readString();
        this.channels = new ArrayList<>();
        // The Channel class loader lets readList find Channel.CREATOR for each element that
        // writeList recorded.
        in.readList(this.channels, QvDeviceCreateUnlockQrCodeInfo.Channel.class.getClassLoader());
        this.times = in.readInt();
        this.numbers = in.readInt();
        this.startTime = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so adding to it changes this object.
     */
    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public int getNumbers() {
        return numbers;
    }

    public void setNumbers(int numbers) {
        this.numbers = numbers;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "QvDeviceSetUnlockQrCodeInfo{" +
                "qrCodeName='" + name + '\'' +
                ", channelList=" + channels +
                ", times=" + times +
                ", useNum=" + numbers +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads a string, a list, two ints and a string in this same
        // sequence. Reordering either side would misread every later field.
        dest.writeString(this.name);
        dest.writeList(this.channels);
        dest.writeInt(this.times);
        dest.writeInt(this.numbers);
        dest.writeString(this.startTime);
    }

    /**
     * Name and times are copied; the start time is the current clock time formatted by TimeUtils,
     * not the startTime field. qrCodeInfo and validTime stay null and 0. Each Channel is rebuilt
     * under the new code, and each Lock's name goes into describe. The single numbers value is
     * copied onto every lock: two channels with three locks each and numbers 5 give six locks,
     * each holding 5.
     */
    public QvDeviceUnlockQrCodeInfo.QrCode toQrCode() {
        QvDeviceUnlockQrCodeInfo.QrCode qrCode = new QvDeviceUnlockQrCodeInfo.QrCode();
        qrCode.setName(name);
        qrCode.setStartTime(TimeUtils.formatTimestamp(System.currentTimeMillis()));
        qrCode.setTimes(times);
        for (QvDeviceCreateUnlockQrCodeInfo.Channel channel : channels) {
            QvDeviceUnlockQrCodeInfo.Channel base = new QvDeviceUnlockQrCodeInfo.Channel();
            base.setName(channel.getName());
            base.setNumber(channel.getNumber());
            for (QvDeviceCreateUnlockQrCodeInfo.Lock lock : channel.getLocks()) {
                QvDeviceUnlockQrCodeInfo.Lock baseLock = new QvDeviceUnlockQrCodeInfo.Lock();
                baseLock.setDescribe(lock.getName());
                baseLock.setNumber(lock.getNumber());
                baseLock.setNumbers(numbers);
                base.getLocks().add(baseLock);
            }
            qrCode.getChannels().add(base);
        }
        return qrCode;
    }

    /**
     * One channel of the input, with its number, its name and the locks under it; it is parcelled
     * as an int, a string, then the lock list.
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

        /**
         * Starts with an empty lock list, so toQrCode and the JSON builder can iterate it safely
         * unless setLocks replaces it with null.
         */
        public Channel() {
            this.locks = new ArrayList<>();
        }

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

        public List<Lock> getLocks() {
            return locks;
        }

        public void setLocks(List<Lock> locks) {
            this.locks = locks;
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
     * A lock identified by lockNum, which getNumber and setNumber read and write, together with a
     * name.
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
        private String name;

        public int getNumber() {
            return lockNum;
        }

        public void setNumber(int lockNum) {
            this.lockNum = lockNum;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Lock{" +
                    "lockNum=" + lockNum +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The Parcel constructor reads the number first and then the name; both sides must
            // change together.
            dest.writeInt(this.lockNum);
            dest.writeString(this.name);
        }

        public Lock() {
        }

        protected Lock(Parcel in) {
            this.lockNum = in.readInt();
            this.name = in.readString();
        }
    }
}
