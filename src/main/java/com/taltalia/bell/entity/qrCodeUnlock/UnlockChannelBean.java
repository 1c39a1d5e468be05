/*
 * Holds one channel's number and name, with a list of locks that each carry a number, a name and a
 * selected flag. setLockSelected and setLockName find a lock in that list by number and change it
 * in place. The class is not Parcelable; its toString labels the channel and lock fields.
 */
package com.taltalia.bell.entity.qrCodeUnlock;

import java.util.ArrayList;
import java.util.List;

public class UnlockChannelBean {
    private int channelNum;
    private String channelName;
    private List<UnlockLockBean> locks;

    /**
     * locks is never null: it has no setter, so locks are added through getLocks().
     */
    public UnlockChannelBean() {
        locks = new ArrayList<>();
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public List<UnlockLockBean> getLocks() {
        return locks;
    }

    @Override
    public String toString() {
        return "addUnlockQrCodeBean{" +
                "channelNum=" + channelNum +
                ", channelName='" + channelName + '\'' +
                ", lockList=" + locks +
                '}';
    }

    /**
     * Changes only the first lock whose number matches and then stops. With duplicate numbers,
     * later locks keep their old flag; an unknown number changes nothing.
     */
    public void setLockSelected(int lockNum, boolean isSelected) {
        for (UnlockLockBean child : locks) {
            if (child.getLockNum() == lockNum) {
                child.setSelected(isSelected);
                break;
            }
        }
    }

    /**
     * Uses the same lookup as setLockSelected: only the first match is renamed, and an unknown
     * number is ignored without error.
     */
    public void setLockName(int lockNum, String lockName) {
        for (UnlockLockBean child : locks) {
            if (child.getLockNum() == lockNum) {
                child.setLockName(lockName);
                break;
            }
        }
    }

    /**
     * One lock entry; isSelected starts false until setSelected or the channel's setLockSelected
     * changes it.
     */
    public static class UnlockLockBean {
        private int lockNum;
        private String lockName;
        private boolean isSelected;

        public int getLockNum() {
            return lockNum;
        }

        public void setLockNum(int lockNum) {
            this.lockNum = lockNum;
        }

        public String getLockName() {
            return lockName;
        }

        public void setLockName(String lockName) {
            this.lockName = lockName;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        @Override
        public String toString() {
            return "Lock{" +
                    "lockNum=" + lockNum +
                    ", lockName='" + lockName + '\'' +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }
}
