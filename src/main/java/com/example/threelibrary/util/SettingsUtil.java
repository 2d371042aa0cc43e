package com.example.threelibrary.util;

import com.example.threelibrary.AppConfig;

import cache.PublishDraftRequest;

/** Keeps the last setting text a screen reports (BaseActivity.storeSetting) in the key/value store. */
public final class SettingsUtil {
    /** The key the text is kept under. */
    public static final String KEY = "setting";

    private SettingsUtil() {
    }

    public static void save(String content) {
        if (AppConfig.cacheDao != null) {
            AppConfig.cacheDao.save(new PublishDraftRequest(KEY, content));
        }
    }
}
