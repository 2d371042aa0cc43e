package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * An upload token for the Qiniu store.
 */
public class QiniuBean implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
