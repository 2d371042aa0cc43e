/*
 * Keeps a short JSON-style summary of network stats per request id in one shared instance. record
 * skips blank ids and stores oneWayTime and totalSize as text. The map is synchronized and
 * bounded, so the oldest entry goes once there are more than 100.
 */
package app.stats;

import anet.channel.util.StringUtils;

import java.util.Collections;
import java.util.Map;

import statistic.NetStatistics;

class NetStatsCache implements StatsSink {
    private Map<String, String> cache = Collections.synchronizedMap(new BoundedStringMap(this));

    public static NetStatsCache getInstance () {
        return NetStatsCache.InstanceHolder.instance;
    }


    @Override
    public void record(String requestId, NetStatistics stats) {
        if(StringUtils.isBlank(requestId)) {
            return ;
        }
        // For example, oneWayTime 12 and totalSize 340 give {"oneWayTime" : 12, "totalSize" :
        // 340}.
        StringBuilder sb = new StringBuilder(48);
        sb.append("{\"oneWayTime\" : ")
                .append(stats.oneWayTime)
                .append(", \"totalSize\" : ")
                .append(stats.totalSize)
                .append("}");
         cache.put(requestId, sb.toString());
    }


    private NetStatsCache() {
    }

    /**
     * The instance is made when getInstance first loads this holder class. JVM class
     * initialization runs once, so all callers get the same object.
     */
    private static class InstanceHolder{
        public static NetStatsCache instance = new NetStatsCache();
    }
}
