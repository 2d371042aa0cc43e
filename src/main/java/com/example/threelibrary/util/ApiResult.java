package com.example.threelibrary.util;

/**
 * What a presenter hands to its DataListener: a code saying what the data is (a web page gives
 * 110021 with its title and 110022 with its address) and the data.
 */
public class ApiResult {
    private final Integer code;
    private final Object data;

    public ApiResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
