/*
 * Carries one collect or uncollect request as a plain serializable bean. FavoriteManager.add fills
 * it for a hot item and passes it to TrStatic.collect. For an item with mId "42" and no parentMId,
 * it sets collectId to "42", parentMId to "42", collectType to 1 and status to 1, and copies the
 * title into both title and summary.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * One collected item (collectType 1 video, 1001 web video, 2 circle, 3 article, 4 music, 26 image)
 * and the request to collect (status 1) or uncollect (status 2) it.
 */
public class CollectBean implements Serializable {
    private String collectId;
    private int collectType;
    /**
     * When the item has no parent, FavoriteManager.add fills this with the item's own mId, so it
     * is not null on that path.
     */
    private String parentMId;
    private int vIndex;
    private String title;
    private String summary;
    private String coverImg;
    /**
     * FavoriteManager.add never sets playUrl, so it stays null on that path.
     */
    private String playUrl;
    private String detailType;
    private int status;
    /**
     * Holds a message chosen by the caller; FavoriteManager.add sets its own success text here.
     */
    private String toastMsg;
    /**
     * Not read by any code shown here, and it starts false.
     */
    private boolean selected;

    public String getCollectId() {
        return collectId;
    }

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public int getCollectType() {
        return collectType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToastMsg() {
        return toastMsg;
    }

    public void setToastMsg(String toastMsg) {
        this.toastMsg = toastMsg;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
