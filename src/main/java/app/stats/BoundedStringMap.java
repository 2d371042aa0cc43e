/*
 * A string map in insertion order that drops its oldest entry once it holds more than 100.
 */
package app.stats;

import java.util.LinkedHashMap;
import java.util.Map;

class BoundedStringMap extends LinkedHashMap<String,String> {
    BoundedStringMap(NetStatsCache netStatsCache) {
    }

    // 超过100条时移除最早的记录
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        return size() > 100;
    }
}
