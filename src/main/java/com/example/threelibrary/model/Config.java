/*
 * Carries the remote configuration values as a plain serializable bean, with accessors and a
 * toString that prints all six fields.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * The remote configuration from /getNewConfig and /refreshConfig. Callers read selfUpdate and
 * hasPelveTra directly.
 */
public class Config implements Serializable {
    /**
     * selfUpdate and hasPelveTra are public and also wrapped by accessors, so reads and writes
     * through either route hit the same field.
     */
    public int selfUpdate;
    public boolean hasPelveTra;
    private int txShouPingAD;
    private String adType;
    private int maxTaskNum;
    private int maxSpeed;

    @Override
    public String toString() {
        // String concatenation prints an unset adType as null. A fresh Config prints
        // Config{selfUpdate=0, hasPelveTra=false, txShouPingAD=0, adType=null, maxTaskNum=0,
        // maxSpeed=0}.
        return "Config{selfUpdate=" + selfUpdate + ", hasPelveTra=" + hasPelveTra + ", txShouPingAD=" + txShouPingAD
                + ", adType=" + adType + ", maxTaskNum=" + maxTaskNum + ", maxSpeed=" + maxSpeed + "}";
    }

    public int getSelfUpdate() {
        return selfUpdate;
    }

    public void setSelfUpdate(int selfUpdate) {
        this.selfUpdate = selfUpdate;
    }

    public boolean isHasPelveTra() {
        return hasPelveTra;
    }

    public void setHasPelveTra(boolean hasPelveTra) {
        this.hasPelveTra = hasPelveTra;
    }

    public int getTxShouPingAD() {
        return txShouPingAD;
    }

    public void setTxShouPingAD(int txShouPingAD) {
        this.txShouPingAD = txShouPingAD;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getMaxTaskNum() {
        return maxTaskNum;
    }

    public void setMaxTaskNum(int maxTaskNum) {
        this.maxTaskNum = maxTaskNum;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
}
