/*
 * Flat, string-only device record in the shape that DeviceBean.toDeviceModel fills, so even
 * numbers such as the channel field are stored as text. Most fields have a getter and a setter.
 * devname has no setter here, but because it is protected, it can be written by subclasses or by
 * classes in this package.
 */
package com.taltalia.bell.entity;

public class DeviceModel {
    /**
     * These three fields are protected, unlike the rest, so subclasses and classes in this package
     * can reach them directly.
     */
    protected String did;
    protected String devno;
    protected String devname;
    private String devuser;
    private String devpwd;
    /**
     * Receives DeviceBean's channelBits as decimal text with the flag digits included, so "1104"
     * here stands for four channels with both flag digits set.
     */
    private String chanums;
    private String pushflag;
    private String shareflag;
    private String talkflag;
    private String voiceflag;
    private String pubflag;
    private String recflag;
    private String comid;
    private String gwflag;
    private String ownerflag;
    private String gidtype;
    private String extraInfo;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDevno() {
        return devno;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public String getDevuser() {
        return devuser;
    }

    public void setDevuser(String devuser) {
        this.devuser = devuser;
    }

    public String getDevpwd() {
        return devpwd;
    }

    public void setDevpwd(String devpwd) {
        this.devpwd = devpwd;
    }

    public void setChanums(String chanums) {
        this.chanums = chanums;
    }

    public void setComid(String comid) {
        this.comid = comid;
    }

    public String getGidType() {
        return gidtype;
    }

    public void setGidType(String gidtype) {
        this.gidtype = gidtype;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "DeviceModel{" +
                "did='" + did + '\'' +
                ", devno='" + devno + '\'' +
                ", devname='" + devname + '\'' +
                ", devuser='" + devuser + '\'' +
                ", devpwd='" + devpwd + '\'' +
                ", chanums='" + chanums + '\'' +
                ", pushflag='" + pushflag + '\'' +
                ", shareflag='" + shareflag + '\'' +
                ", talkflag='" + talkflag + '\'' +
                ", voiceflag='" + voiceflag + '\'' +
                ", pubflag='" + pubflag + '\'' +
                ", recflag='" + recflag + '\'' +
                ", comid='" + comid + '\'' +
                ", gwflag='" + gwflag + '\'' +
                ", ownerflag='" + ownerflag + '\'' +
                ", gidtype='" + gidtype + '\'' +
                '}';
    }
}
