/*
 * Names one menu entry or tab with its category id, image and value string.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A menu entry or tab. Callers read remenType directly.
 */
public class MenuCategory implements Serializable {
    /**
     * Public, so writes through the field and through setRemenType reach the same storage, and no
     * check runs on either path.
     */
    public int remenType;
    /**
     * Defaults to 0 when unset.
     */
    private int categoryId;
    private String name;
    private String imgUrl;
    /**
     * A free String with no format imposed here.
     */
    private String value;

    public int getRemenType() {
        return remenType;
    }

    public void setRemenType(int remenType) {
        this.remenType = remenType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
