/*
 * Stores the report values in plain fields, each with a getter and setter and no computation
 * between them.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A saved usage report (install id, device token, traffic and online time).
 */
public class TongjiBean implements Serializable {
    private int i;
    /**
     * Kept as given and, like every field here, written by Java serialization since none is
     * transient.
     */
    private String deviceToken;
    private String l;
    private String o;
    /**
     * l_online and onlineTime are both longs that read 0 when absent; no unit is fixed, and
     * nothing here keeps one consistent with the other.
     */
    private long l_online;
    private long onlineTime;

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public long getL_online() {
        return l_online;
    }

    public void setL_online(long l_online) {
        this.l_online = l_online;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }
}
