/*
 * Holds the author's uid and the post text as two plain strings, with no checks on either.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A circle post being published.
 */
public class Quanzi implements Serializable {
    private String uid;
    private String summary;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
