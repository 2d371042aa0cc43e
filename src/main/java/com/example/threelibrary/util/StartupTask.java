package com.example.threelibrary.util;

import com.example.threelibrary.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cache.PublishDraftRequest;

/**
 * Start-up bookkeeping for the /appTongji start report, run once from the Application: statIndex is 1
 * on the first start after install and 2 after that; isFirstOpen is true on the first start of a day.
 */
public class StartupTask implements Runnable {
    static final String KEY_INSTALLED = "startup_installed";
    static final String KEY_LAST_DAY = "startup_last_day";

    @Override
    public void run() {
        if (AppConfig.cacheDao == null) {
            return;
        }
        boolean installed = AppConfig.cacheDao.getValue(KEY_INSTALLED) != null;
        AppConfig.statIndex = installed ? 2 : 1;
        if (!installed) {
            AppConfig.cacheDao.save(new PublishDraftRequest(KEY_INSTALLED, "1"));
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        AppConfig.isFirstOpen = !today.equals(AppConfig.cacheDao.getValue(KEY_LAST_DAY));
        AppConfig.cacheDao.save(new PublishDraftRequest(KEY_LAST_DAY, today));
    }
}
