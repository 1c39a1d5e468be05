/*
 * Carries one alarm push as a Serializable value object so it can travel inside an Intent extra.
 * Every text field starts as an empty string rather than null, and the type starts as
 * ALARM_TYPE_COMMON. Senders put an instance under ALARM_KEY, and getAlarmMessage reads it back on
 * the receiving side, returning null when that extra is absent.
 */
package com.sydefen.service;

import android.content.Intent;

import java.io.Serializable;

/**
 * Implementing Serializable is what lets an instance be stored with Intent.putExtra and read back
 * through Bundle.get. Every instance field here is a String or an int, and both of those types
 * serialize.
 */
public class AlarmMessage implements Serializable {
    private static final String TAG = "AlarmMessage";
    public static final String ALARM_ORI_KEY="Ori_Data";
    public static  final String ALARM_KEY="Push_Data";
    /**
     * Starts at 1 (ALARM_TYPE_COMMON). The setter accepts any int, so a value outside the three
     * constants below is kept as given.
     */
    private int alarmType = ALARM_TYPE_COMMON;
    public static final int ALARM_TYPE_SENEOR = 0;
    public static final int ALARM_TYPE_COMMON = 1;
    public static final int ALARM_TYPE_PROMPT = 2;

    /**
     * With these empty-string defaults, getters return "" rather than null on an instance whose
     * setters were never called. A setter can still store null.
     */
    private String orgAlarmInfo="";
    private String alarminfo = "";
    private String companyID = "";
    private String gid = "";
    private String typeCode = "";
    private String deviceName = "";
    private String channelId = "";
    private String typeName = "";
    private String alarmTime = "";
    private String certificate = "";
    private String sensorName = "";
    private String gatewayId = "";
    private String token = "";
    private String ptype = "";
    private String message = "";
    private String remark = "";
    private  String pemname="";

    public String getOrgAlarmInfo() {
        return orgAlarmInfo;
    }

    public void setOrgAlarmInfo(String orgAlarmInfo) {
        this.orgAlarmInfo = orgAlarmInfo;
    }

    public String getPemname() {
        return pemname;
    }

    public void setPemname(String pemname) {
        this.pemname = pemname;
    }



    public String getCompanyID() {
		return companyID;
	}



	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}



	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark;
	}



	public String getPtype() {
		return ptype;
	}



	public void setPtype(String ptype) {
		this.ptype = ptype;
	}



	public String getMessage() {
		return message;
	}



	public void setMessage(String message) {
		this.message = message;
	}



	public String getToken() {
		return token;
	}



	public void setToken(String token) {
		this.token = token;
	}



	public String getGatewayId() {
		return gatewayId;
	}



	public void setGatewayId(String gatewayId) {
		this.gatewayId = gatewayId;
	}



	public String getChannelId() {
		return channelId;
	}



	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}



	public String getGid() {
		return gid;
	}



	public void setGid(String gid) {
		this.gid = gid;
	}



	public String getTypeCode() {
		return typeCode;
	}



	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}



	public String getTypeName() {
		return typeName;
	}



	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}



	public String getAlarmTime() {
		return alarmTime;
	}



	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}



	public String getCertificate() {
		return certificate;
	}



	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarminfo() {
        return alarminfo;
    }

    public void setAlarminfo(String alarminfo) {
        this.alarminfo = alarminfo;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 获取告警消息
     */
    public static AlarmMessage getAlarmMessage(Intent intent) {
        // Checking hasExtra first means an Intent without ALARM_KEY yields null instead of
        // reaching the cast, so callers must handle a null result. If the extra holds an object of
        // another type, the cast throws ClassCastException.
        if (intent.hasExtra(ALARM_KEY)) {
            return (AlarmMessage) intent.getExtras().get(ALARM_KEY);
        }
        return null;
    }
}
