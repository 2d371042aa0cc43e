/*
 * Describes one tappable entry with its id, title and cover image, plus two JSON payloads kept as
 * raw strings.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A banner or menu entry; contentType says what a tap opens, bundleExtra carries its extras as JSON.
 */
public class LunBoItemBean implements Serializable {
    private String mId;
    private String title;
    private String coverImg;
    private String contentType;
    /**
     * Stays a raw String that nothing here parses, so a caller must decode the JSON and cope with
     * null or malformed text itself.
     */
    private String bundleExtra;
    /**
     * Also raw text, held beside bundleExtra and left just as unparsed.
     */
    private String resultJson;
    /**
     * Defaults to 0, and finish to false, so an entry built without them carries those values.
     */
    private int valueInt;
    private boolean finish;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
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

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getBundleExtra() {
        return bundleExtra;
    }

    public void setBundleExtra(String bundleExtra) {
        this.bundleExtra = bundleExtra;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public int getValueInt() {
        return valueInt;
    }

    public void setValueInt(int valueInt) {
        this.valueInt = valueInt;
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
