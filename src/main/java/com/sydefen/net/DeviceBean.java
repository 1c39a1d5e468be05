/*
 * Plain holder of one device's string fields, read and written directly; setFlag is its only
 * accessor.
 */
package com.sydefen.net;

public class DeviceBean {
	public String devno;
	public String language;
	public String flag;
	public String comid;
	public String alarmtype;
	public String devname;

	public void setFlag(String str) {
		flag = str;
	}

}
