/*
 * Carries a sign-in profile as strings only, gender included. Each field has a getter and setter
 * that keep the value exactly as given and apply no parsing.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * The profile a WeChat sign-in returns.
 */
public class WeInfo implements Serializable {
    private String userID;
    private String openid;
    /**
     * Lower-case unionid, against unionID in UserInfo, so a copy into that bean has to pair
     * getUnionid with setUnionID by hand.
     */
    private String unionid;
    private String nickname;
    private String icon;
    /**
     * Held as text, while UserInfo keeps sex as an int, and nothing here maps one to the other.
     */
    private String gender;
    private String province;
    private String country;
    private String city;
    /**
     * The token and refresh_token are ordinary non-transient fields, so Java serialization of this
     * Serializable bean writes them along with the profile.
     */
    private String token;
    /**
     * The underscore name carries into the accessors too, as getRefresh_token and
     * setRefresh_token.
     */
    private String refresh_token;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
