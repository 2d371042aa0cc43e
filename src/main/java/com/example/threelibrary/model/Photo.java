/*
 * Holds a picture's id, address and caption, plus flags that a caller checks to decide which
 * actions to show.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * One picture of a post, album or collection, with the actions its menu may offer.
 */
public class Photo implements Serializable {
    private String mId;
    private String imgUrl;
    private String summary;
    /**
     * All five flags default to false, so a Photo built without them is not preview-only, offers
     * no collect, delete or uncollect, and leaves download enabled, since disableDown false means
     * not disabled.
     */
    private boolean justPreview;
    private boolean canCollect;
    /**
     * canCollect and canUnCollect are separate booleans, and nothing here keeps them from both
     * being true.
     */
    private boolean canDel;
    private boolean canUnCollect;
    /**
     * Phrased as a negative, unlike the other flags: true turns download off.
     */
    private boolean disableDown;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isJustPreview() {
        return justPreview;
    }

    public void setJustPreview(boolean justPreview) {
        this.justPreview = justPreview;
    }

    public boolean isCanCollect() {
        return canCollect;
    }

    public void setCanCollect(boolean canCollect) {
        this.canCollect = canCollect;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public boolean isCanUnCollect() {
        return canUnCollect;
    }

    public void setCanUnCollect(boolean canUnCollect) {
        this.canUnCollect = canUnCollect;
    }

    public boolean isDisableDown() {
        return disableDown;
    }

    public void setDisableDown(boolean disableDown) {
        this.disableDown = disableDown;
    }
}
