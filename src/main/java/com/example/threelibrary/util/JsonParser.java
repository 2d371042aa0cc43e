/*
 * parseStrict parses the text once with fastjson, copies the envelope's scalar fields into a new
 * ResultBean, then converts data and each dataList element to clazz; strict decides whether a
 * failed conversion aborts the call or the bad part is left out. Every other public method is
 * parseStrict with strict false.
 */
package com.example.threelibrary.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.threelibrary.model.ResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's envelope {typeCode, msg, data, dataList, sTime, expireTime} into a ResultBean<T>,
 * with data and each dataList item as clazz (fastjson). Text that is no JSON object gives null (or,
 * from parseStrict with strict true, a JSONException). The other names are the same call under the
 * names the screens use.
 */
public final class JsonParser {
    private JsonParser() {
    }

    public static <T> ResultBean<T> parseStrict(String json, Class<T> clazz, boolean strict) {
        JSONObject obj;
        try {
            // Null skips parsing and falls to the null-object check below, giving null or, when
            // strict, a JSONException.
            obj = json == null ? null : JSON.parseObject(json);
        } catch (RuntimeException e) {
            if (strict) {
                // Any other runtime failure is wrapped as a JSONException with its cause kept.
                throw e instanceof JSONException ? (JSONException) e : new JSONException(e.getMessage(), e);
            }
            return null;
        }
        if (obj == null) {
            if (strict) {
                throw new JSONException("no JSON object: " + json);
            }
            return null;
        }
        ResultBean<T> bean = new ResultBean<>();
        // The *Value getters give 0 for a missing or null key, so absent numbers read as 0;
        // createTime is read as well.
        bean.setTypeCode(obj.getIntValue("typeCode"));
        bean.setMsg(obj.getString("msg"));
        bean.setsTime(obj.getLongValue("sTime"));
        bean.setExpireTime(obj.getLongValue("expireTime"));
        bean.setCreateTime(obj.getLongValue("createTime"));
        // A missing key and an explicit JSON null both leave data unset.
        if (obj.get("data") != null) {
            bean.setData(read(obj, "data", clazz, strict));
        }
        JSONArray array = obj.getJSONArray("dataList");
        if (array != null) {
            List<T> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                T item;
                try {
                    // Elements convert one by one; when not strict, a failing element (say a
                    // string where clazz is an object type) is skipped, and null elements are
                    // dropped too, so the list can be shorter than the array.
                    item = array.getObject(i, clazz);
                } catch (RuntimeException e) {
                    if (strict) {
                        throw e;
                    }
                    continue;
                }
                if (item != null) {
                    list.add(item);
                }
            }
            // No dataList key leaves the list unset, while an empty array gives an empty list.
            bean.setDataList(list);
        }
        return bean;
    }

    // data of another shape than clazz (e.g. a plain string) is left out unless strict
    private static <T> T read(JSONObject obj, String key, Class<T> clazz, boolean strict) {
        try {
            return obj.getObject(key, clazz);
        } catch (RuntimeException e) {
            if (strict) {
                throw e;
            }
            return null;
        }
    }

    public static <T> ResultBean<T> parse(String json, Class<T> clazz) {
        return parseStrict(json, clazz, false);
    }

    public static <T> ResultBean<T> parseResult(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    public static <T> ResultBean<T> parseResultBean(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    public static <T> ResultBean<T> parseObject(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    public static <T> ResultBean<T> parseList(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    public static <T> ResultBean<T> parseListBean(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    public static <T> ResultBean<T> parseData(String json, Class<T> clazz) {
        return parse(json, clazz);
    }

    public static <T> ResultBean<T> fromJson(String json, Class<T> clazz) {
        return parse(json, clazz);
    }
}
