/*
 * Records per-track permission codes; each code except canGeCi pairs with a message string, so the
 * player can enable an action or show why it is blocked.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * What the player may offer for a track: 1 allowed, 2 refused with the matching message.
 */
public class Mp3Info implements Serializable {
    private int collected;
    /**
     * An unset code stays 0, which is neither 1 (allowed) nor 2 (refused), so a caller testing
     * only for 1 treats a missing code as not allowed, while one testing only for 2 treats it as
     * allowed.
     */
    private int canCommit;
    /**
     * Pairs with canCommit, but nothing here ties the two, so it may be null even when canCommit
     * is 2.
     */
    private String canCommitMsg;
    /**
     * Has no message field, unlike the other four permission codes, so a refusal here brings no
     * text from this bean.
     */
    private int canGeCi;
    private int canShare;
    private String canShareMsg;
    private int canDown;
    private String canDownMsg;
    private int canCollect;
    private String canCollectMsg;

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public int getCanCommit() {
        return canCommit;
    }

    public void setCanCommit(int canCommit) {
        this.canCommit = canCommit;
    }

    public String getCanCommitMsg() {
        return canCommitMsg;
    }

    public void setCanCommitMsg(String canCommitMsg) {
        this.canCommitMsg = canCommitMsg;
    }

    public int getCanGeCi() {
        return canGeCi;
    }

    public void setCanGeCi(int canGeCi) {
        this.canGeCi = canGeCi;
    }

    public int getCanShare() {
        return canShare;
    }

    public void setCanShare(int canShare) {
        this.canShare = canShare;
    }

    public String getCanShareMsg() {
        return canShareMsg;
    }

    public void setCanShareMsg(String canShareMsg) {
        this.canShareMsg = canShareMsg;
    }

    public int getCanDown() {
        return canDown;
    }

    public void setCanDown(int canDown) {
        this.canDown = canDown;
    }

    public String getCanDownMsg() {
        return canDownMsg;
    }

    public void setCanDownMsg(String canDownMsg) {
        this.canDownMsg = canDownMsg;
    }

    public int getCanCollect() {
        return canCollect;
    }

    public void setCanCollect(int canCollect) {
        this.canCollect = canCollect;
    }

    public String getCanCollectMsg() {
        return canCollectMsg;
    }

    public void setCanCollectMsg(String canCollectMsg) {
        this.canCollectMsg = canCollectMsg;
    }
}
