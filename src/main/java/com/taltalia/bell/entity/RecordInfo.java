/*
 * An immutable bundle of the four values needed to reach one device: its GID, a display name and
 * the login pair. All are fixed at construction, and none has a setter.
 */
package com.taltalia.bell.entity;

import java.io.Serializable;

/**
 * The device a remote recording is played from: its GID, name and login. Passed in an intent's
 * extras, so Serializable.
 */
public class RecordInfo implements Serializable {
    private final String devGid;
    private final String devName;
    private final String userName;
    private final String pwd;

    public RecordInfo(String devGid, String devName, String userName, String pwd) {
        this.devGid = devGid;
        this.devName = devName;
        this.userName = userName;
        this.pwd = pwd;
    }

    public String getDevGid() {
        return devGid;
    }

    public String getDevName() {
        return devName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPwd() {
        return pwd;
    }
}
