// Stand-in for ShareSDK's PlatformDb (cn.sharesdk is not served): the signed-in user's data of a
// platform, exported as JSON.
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
    final Map<String, String> data = new HashMap<>();

    public String exportData() {
        return new JSONObject(data).toString();
    }
}
