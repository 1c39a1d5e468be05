/*
 * A Gson-filled reply model with getters only. dlist stays null when the reply has no "dlist" key,
 * and a missing "status" reads as 0, so callers check for null before iterating.
 */
package com.taltalia.bell.entity.gson;

import java.util.List;

/**
 * Push server reply listing devices with their push type ("dlist" of "devno" and "status").
 */
public class DevicePushType {
    private List<DlistBean> dlist;

    public List<DlistBean> getDlist() {
        return dlist;
    }

    public static class DlistBean {
        private String devno;
        private int status;

        public String getDevno() {
            return devno;
        }

        public int getStatus() {
            return status;
        }
    }
}
