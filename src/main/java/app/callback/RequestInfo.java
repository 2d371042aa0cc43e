/*
 * Read-only description of a request: an integer type, URL and body.
 */
package app.callback;

public interface RequestInfo {
    public int getType();
    public String getUrl();
    public w1.a_2 getBody();
}
