/*
 * A plain serializable bean for one popular item. Every private field has a getter and setter with
 * no checks or logic; id is also public, so direct access and getId/setId read and write the same
 * int.
 */
package com.belsatra.baselibrary.model;

import java.io.Serializable;

/**
 * A popular item (video, book, menu entry). Callers read the id (an icon resource in menus) directly.
 */
public class RemenBean implements Serializable {
    /**
     * Public and defaulting to 0 when never set; the getter and a direct read always agree.
     */
    public int id;
    /**
     * Its accessors are spelled getmId/setmId with a lowercase m, so callers must use that
     * spelling and not getMId.
     */
    private String mId;
    private String parentMId;
    /**
     * Its accessors are getvIndex/setvIndex; as an int it reads 0 until set.
     */
    private int vIndex;
    private String name;
    private String title;
    private String coverImg;
    private String from;
    private String status;
    private String detailType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public int getvIndex() {
        return vIndex;
    }

    public void setvIndex(int vIndex) {
        this.vIndex = vIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }
}
