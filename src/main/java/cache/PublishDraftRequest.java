package cache;

/**
 * One row of the app's key/value store (AppConfig.cacheDao): a key, its value and when it was written.
 */
public class PublishDraftRequest {
    private String key;
    private String value;
    private long time;

    public PublishDraftRequest() {
    }

    public PublishDraftRequest(String key, String value) {
        this.key = key;
        this.value = value;
        this.time = System.currentTimeMillis();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
