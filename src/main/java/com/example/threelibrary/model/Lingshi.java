package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A bean whose data is a JSON string parsed in a second step.
 */
public class Lingshi implements Serializable {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
