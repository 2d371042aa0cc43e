package com.example.threelibrary.util;

import com.example.threelibrary.model.ResultBean;

/**
 * Reads the server's envelope for the older screens (JsonParser under its older name).
 */
public final class ResultUtil {
    private ResultUtil() {
    }

    /** The envelope with its dataList read as items of the class. */
    public static <T> ResultBean<T> getDataList(String json, Class<T> clazz) {
        return JsonParser.parse(json, clazz);
    }
}
