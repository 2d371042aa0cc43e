/*
 * Carries a version, a download address, dialog texts and three flags, with no logic beyond
 * getters and setters.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * The answer of the update check.
 */
public class UpdateBean implements Serializable {
    /**
     * An int, so it orders numerically; it reads 0 when absent.
     */
    private int version;
    /**
     * Null when absent; nothing here checks it.
     */
    private String appUrl;
    private String title;
    private String content;
    /**
     * All three flags default to false, so an answer that omits them reads as no update, not
     * forced and no dialog.
     */
    private boolean canUpdate;
    private boolean force;
    private boolean showDialog;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
