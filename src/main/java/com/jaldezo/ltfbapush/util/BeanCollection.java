/*
 * Plain holders that Gson turns into JSON. Field names become the JSON keys, so renaming a field
 * changes what the server receives.
 */
package com.jaldezo.ltfbapush.util;

import java.util.List;
import java.util.Map;

/**
 * Request beans posted (as JSON) to the alarm-set server.
 */
public class BeanCollection {

    /**
     * Serialised as a JSON object. Gson leaves out null fields by default, so any field not set is
     * absent from the request.
     */
    public static class AlarmSetBean {
        public String act_type;
        public int push_mode;
        public String phone_type;
        public String phone_lang;
        public String account;
        public String log_sys_id;
        public String phone_imei;
        public List<DeviceBean> dev_list;
        public String popupActivity;
        public Map<String, TokenBean> app_token_list;
    }

    /**
     * Value type of app_token_list, one entry per map key.
     */
    public static class TokenBean {
        public String app_key;
        public String app_token;
        public String push_platform;
    }

    /**
     * Entry of dev_list; the app fills none yet (register and modify are not called).
     */
    public static class DeviceBean {
    }
}
