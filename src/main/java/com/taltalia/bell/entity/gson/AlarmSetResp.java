/*
 * Mutable holder for one string value, re, with a getter and setter.
 */
package com.taltalia.bell.entity.gson;

/**
 * 设置报警的返回值。
 */
public class AlarmSetResp {
    String re;

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }
}
