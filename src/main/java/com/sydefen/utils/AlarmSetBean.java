/*
 * Public fields, with no logic, holding an alarm setting request, including its tokens and its
 * device list.
 */
package com.sydefen.utils;

import com.sydefen.net.DeviceBean;

import java.util.List;

public class AlarmSetBean {
    public String authkey;
    public String token;
    public String oldtoken;
    public String plang;
    public String ptype;
    public String acttype;
    public String pem;
    public List<DeviceBean> dlist;

}
