/*
 * Holds one user's profile as a plain mutable bean. Each private field has a getter and setter
 * that store or return the value as given, with no checks. Nulls pass through, and unset fields
 * stay null, 0 or false.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * The signed-in user or another user (visitor lists, posts).
 */
public class UserInfo implements Serializable {
    private String uuid;
    private String nickname;
    private String avatar;
    private String birthday;
    private int sex;
    private String sign;
    private String tel;
    private String openid;
    private String unionID;
    private String created_at;
    /**
     * Kept apart from the created_at string, and no code here converts one into the other. A
     * caller that sets one leaves the other as it was.
     */
    private long createTime;
    /**
     * The boolean accessors for this field and canUpdate use the is prefix, so they are
     * isHasGuanzhu and isCanUpdate rather than getters.
     */
    private boolean hasGuanzhu;
    private boolean canUpdate;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    /**
     * Spelled with a capital ID here, unlike getUnionid in WeInfo. Values move between the two
     * beans only through explicit calls.
     */
    public String getUnionID() {
        return unionID;
    }

    public void setUnionID(String unionID) {
        this.unionID = unionID;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isHasGuanzhu() {
        return hasGuanzhu;
    }

    public void setHasGuanzhu(boolean hasGuanzhu) {
        this.hasGuanzhu = hasGuanzhu;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }
}
