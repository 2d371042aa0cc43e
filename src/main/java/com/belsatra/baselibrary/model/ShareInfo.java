/*
 * A plain serializable bean holding what a share sheet shares, so it can be put into a Bundle or
 * Intent extra as one value. Each field has only a getter and setter, with no checks on the
 * values.
 */
package com.belsatra.baselibrary.model;

import java.io.Serializable;

/**
 * What a share sheet shares; canShareQuanzi allows sharing into a circle.
 */
public class ShareInfo implements Serializable {
    /**
     * Its accessors are getmId/setmId, keeping the lowercase m.
     */
    private String mId;
    private int fun;
    private String detailType;
    private String title;
    private String summary;
    private String imgUrl;
    private String shareUrl;
    /**
     * Kept as a string; nothing here encodes or decodes it.
     */
    private String dataBase64Str;
    /**
     * Defaults to false, so a ShareInfo built without setCanShareQuanzi does not allow sharing
     * into a circle. Its getter uses the boolean form isCanShareQuanzi.
     */
    private boolean canShareQuanzi;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getDataBase64Str() {
        return dataBase64Str;
    }

    public void setDataBase64Str(String dataBase64Str) {
        this.dataBase64Str = dataBase64Str;
    }

    public boolean isCanShareQuanzi() {
        return canShareQuanzi;
    }

    public void setCanShareQuanzi(boolean canShareQuanzi) {
        this.canShareQuanzi = canShareQuanzi;
    }
}
