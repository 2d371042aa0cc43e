/*
 * Callback given a status code, multi-valued headers and a handler; returns a boolean.
 */
package app.callback;

import java.util.List;
import java.util.Map;

public interface HeaderCallback extends BaseCallback {
    boolean onHeader(int statusCode, Map<String, List<String>> headers, Object handler);
}
