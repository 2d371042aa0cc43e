/*
 * Holds one photo's local path, date and upload state, updated through setters as an upload goes
 * on.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A picked photo waiting to be uploaded, with its upload progress.
 */
public class GrowPhotoBean implements Serializable {
    private String photoPath;
    /**
     * Kept as a String, so no date parsing or format check happens in this bean.
     */
    private String photoDate;
    /**
     * Defaults to 0 until a caller sets it.
     */
    private int uploadMode;
    /**
     * A double with no bound checked here; it stays 0.0 until a caller sets it.
     */
    private double percent;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoDate() {
        return photoDate;
    }

    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public int getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(int uploadMode) {
        this.uploadMode = uploadMode;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
