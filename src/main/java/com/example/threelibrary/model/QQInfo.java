/*
 * Holds the id, names, picture, gender and token from a QQ sign-in, all as strings.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * The profile a QQ sign-in returns.
 */
public class QQInfo implements Serializable {
    private String userID;
    /**
     * Stored beside userID as a separate string; neither is checked against or derived from the
     * other here.
     */
    private String unionid;
    private String nickname;
    private String icon;
    /**
     * Stays a String, so no mapping to a code happens in this bean.
     */
    private String gender;
    /**
     * A plain field that is not transient, so Java serialization of the bean writes it along with
     * the rest.
     */
    private String token;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
