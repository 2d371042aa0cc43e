package config;

/**
 * The app's build constants. The server's address is a setting: the system property
 * {@code futuremail.server} (default http://127.0.0.1:8089, the stand-in server on this machine).
 */
public class AppConstants {
    public static final String SERVER = System.getProperty("futuremail.server", "http://127.0.0.1:8089");
    public static final String HOST = SERVER + "/appapi";
    public static final String BASE_URL = SERVER + "/api";
    public static final String siteUrl = SERVER;
    public static final String resourceHost = SERVER;
    public static final String resourcePath = "/res";
    /** Where uploads go (the qiniu SDK's upload host, host:port) and where uploaded files are served. */
    public static final String UPLOAD_HOST = SERVER.replaceFirst("^https?://", "");
    public static final boolean UPLOAD_HTTPS = SERVER.startsWith("https:");
    public static final String FILE_HOST = SERVER + "/file/";

    public static final String PACKAGE_NAME = "com.belsatra.futuremail";
    public static final String APP_NAME = "未来邮箱";
    public static final String APP_KEY = "futuremail";
    public static final String CHANNEL = "official";
    public static final String APP_TYPE = "mail";
    public static final String EXTRA_KEY = "";
    public static final String EXTRA_OPTION = "";

    // ad ids: the ad SDKs are stand-ins here (stubs/ads), so the ids are empty
    public static final String TENGXUN_AD_APP_ID = "";
    public static final String TENGXUN_SPLASH_POS_ID = "";
    public static final String TENGXUN_VIDEO_POS_ID = "";
    public static final String TENGXUN_VIDEO_POS_ID_H = "";
    public static final String TENGXUN_CHAPING_FULL = "";
    public static final String TOUTIAO_APP_ID = "";
    public static final String TOUTIAO_SPLASH = "";
    public static final String TOUTIAO_CHAPING_FULL = "";
}
