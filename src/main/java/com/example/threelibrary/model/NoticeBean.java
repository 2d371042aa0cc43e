/*
 * Holds one notice with its sender's UserInfo, text, read flag, related ids, time and a web
 * address.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A notice (comment, like or system message); readed 1 means read.
 */
public class NoticeBean implements Serializable {
    /**
     * A nested bean that is null until set, so reading sender fields needs a null check first.
     */
    private UserInfo userInfo;
    private String title;
    private String msg;
    /**
     * Unset it stays 0, so a notice parsed without this key counts as unread under the
     * 1-means-read rule.
     */
    private int readed;
    /**
     * relationMId and funMId are separate string ids kept exactly as given.
     */
    private String relationMId;
    private String funMId;
    /**
     * A long with no unit enforced here; it reads 0 when absent.
     */
    private long createTime;
    private String webUrl;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public String getRelationMId() {
        return relationMId;
    }

    public void setRelationMId(String relationMId) {
        this.relationMId = relationMId;
    }

    public String getFunMId() {
        return funMId;
    }

    public void setFunMId(String funMId) {
        this.funMId = funMId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
