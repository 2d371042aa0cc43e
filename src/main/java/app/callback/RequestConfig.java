/*
 * Read-only settings for one request: URL, method, headers, connect and read timeouts, retry
 * count, compression, charset and cache key.
 */
package app.callback;

import java.util.Map;

public interface RequestConfig {
    public int getConnectTimeout();
    public Map<String, String> getHeaders();
    public String getUrl();
    public String getMethod();
    public boolean isCompressed();
    public int getRetryCount();
    public String getCharset();
    public int getReadTimeout();
    public String getCacheKey();
}
