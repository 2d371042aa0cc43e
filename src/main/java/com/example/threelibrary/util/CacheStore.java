package com.example.threelibrary.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.AppConfig;

import cache.CacheDao;
import cache.PublishDraftRequest;

/**
 * Keeps objects in the app's key/value store (AppConfig.cacheDao) as JSON. Saving null removes the
 * key, so a later read gives null. get/put/save/saveObject are the same calls under the names the
 * screens use.
 */
public final class CacheStore {
    private CacheStore() {
    }

    private static CacheDao store(Context context) {
        if (AppConfig.cacheDao != null || context == null) {
            return AppConfig.cacheDao;
        }
        return new CacheDao(context.getApplicationContext());
    }

    /** The object saved under key, or null when there is none or it no longer parses as clazz. */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = store(context).getValue(key);
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void putObject(Context context, String key, Object value) {
        CacheDao dao = store(context);
        if (value == null) {
            dao.delete(key);
        } else {
            dao.save(new PublishDraftRequest(key, JSON.toJSONString(value)));
        }
    }

    public static <T> T get(Context context, String key, Class<T> clazz) {
        return getObject(context, key, clazz);
    }

    public static void put(Context context, String key, Object value) {
        putObject(context, key, value);
    }

    public static void save(Context context, String key, Object value) {
        putObject(context, key, value);
    }

    public static void saveObject(Context context, String key, Object value) {
        putObject(context, key, value);
    }
}
