/*
 * Carries one category's id, name, image, description, follow flag and two type codes as a plain
 * serializable bean.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A circle or content category.
 */
public class Category implements Serializable {
    private String mId;
    private String name;
    private String imgUrl;
    private String discription;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int hasGuanzhu;
    /**
     * cType and cSecondType are Integer, so, unlike hasGuanzhu, they stay null when unset.
     * Unboxing a null one into an int throws NullPointerException, so callers must check for null
     * first.
     */
    private Integer cType;
    private Integer cSecondType;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public int getHasGuanzhu() {
        return hasGuanzhu;
    }

    public void setHasGuanzhu(int hasGuanzhu) {
        this.hasGuanzhu = hasGuanzhu;
    }

    public Integer getcType() {
        return cType;
    }

    public void setcType(Integer cType) {
        this.cType = cType;
    }

    public Integer getcSecondType() {
        return cSecondType;
    }

    public void setcSecondType(Integer cSecondType) {
        this.cSecondType = cSecondType;
    }
}
