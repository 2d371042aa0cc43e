/*
 * Pairs a numeric id with a display name, both plain fields read and set through accessors,
 * defaulting to 0 and null.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A tab of the mail list.
 */
public class VideoCategoryBean implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
