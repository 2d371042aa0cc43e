package com.example.threelibrary.util;

/**
 * The answer a callback hands back: a status (the privacy dialog gives 1 for agree, -1 for exit) and an
 * action code (the comment panel's action, e.g. 10001).
 */
public class ApiStatus {
    private int status;
    private Integer code = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
