/*
 * Keeps rows in two SharedPreferences files under the row's key, one for values and one for write
 * times. save and delete touch both files, and findByKey joins the two back into one row.
 */
package cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key/value store (AppConfig.cacheDao), kept in SharedPreferences: one row a key, a later save
 * of the same key replaces it.
 */
public class CacheDao {
    private final SharedPreferences values;
    private final SharedPreferences times;

    public CacheDao(Context context) {
        values = context.getSharedPreferences("cache_values", Context.MODE_PRIVATE);
        times = context.getSharedPreferences("cache_times", Context.MODE_PRIVATE);
    }

    public void save(PublishDraftRequest row) {
        values.edit().putString(row.getKey(), row.getValue()).commit();
        times.edit().putLong(row.getKey(), row.getTime()).commit();
    }

    public List<PublishDraftRequest> findByKey(String key) {
        List<PublishDraftRequest> rows = new ArrayList<>();
        // Only the values file decides whether a row exists, so the list holds at most one row. A
        // key with a value but no stored time reads back with time 0.
        if (values.contains(key)) {
            PublishDraftRequest row = new PublishDraftRequest(key, values.getString(key, null));
            row.setTime(times.getLong(key, 0));
            rows.add(row);
        }
        return rows;
    }

    public String getValue(String key) {
        return values.getString(key, null);
    }

    public void delete(String key) {
        values.edit().remove(key).commit();
        times.edit().remove(key).commit();
    }
}
