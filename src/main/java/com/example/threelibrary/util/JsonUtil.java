/*
 * Each method forwards unchanged to JsonParser; the four two-argument ones use its lenient parse,
 * which returns null for text that is no JSON object, and only parseResult passes the strict flag
 * on.
 */
package com.example.threelibrary.util;

import com.example.threelibrary.model.ResultBean;

/** The same envelope reader as JsonParser, under the names the older screens call. */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static <T> ResultBean<T> parse(String json, Class<T> clazz) {
        return JsonParser.parse(json, clazz);
    }

    public static <T> ResultBean<T> parseObject(String json, Class<T> clazz) {
        return JsonParser.parse(json, clazz);
    }

    public static <T> ResultBean<T> parseList(String json, Class<T> clazz) {
        return JsonParser.parse(json, clazz);
    }

    public static <T> ResultBean<T> fromJson(String json, Class<T> clazz) {
        return JsonParser.parse(json, clazz);
    }

    /**
     * With strict true, a body that is no JSON object throws JSONException instead of giving null.
     */
    public static <T> ResultBean<T> parseResult(String json, Class<T> clazz, boolean strict) {
        return JsonParser.parseStrict(json, clazz, strict);
    }
}
