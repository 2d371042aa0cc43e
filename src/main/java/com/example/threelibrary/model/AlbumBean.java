/*
 * Carries one album's id, name, summary, cover image and two permission flags as a plain
 * serializable bean.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A photo album or folder.
 */
public class AlbumBean implements Serializable {
    private String mId;
    private String name;
    private String summary;
    private String coverImg;
    /**
     * canSave and canDel are primitives, so both read false until set.
     */
    private boolean canSave;
    private boolean canDel;

    /**
     * The accessors spell the id as getMId and setMId, with a capital M, unlike getmId in the
     * other beans here.
     */
    public String getMId() {
        return mId;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public boolean isCanSave() {
        return canSave;
    }

    public void setCanSave(boolean canSave) {
        this.canSave = canSave;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }
}
