package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A tag picked for a post.
 */
public class CircleTagListEntity implements Serializable {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
