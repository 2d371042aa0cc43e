// Stand-in for the ad SDKs (Tencent GDT, Pangle/CSJ, Baidu BQT): ads are not rebuilt here. It holds the
// ids the app configures and shows no ad; the app runs with ads off (AppConfig.flags.withAd is false).
package ads;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class AdManager {
    public final Splash splash = new Splash();

    public static class Splash {
        public void setupGdtSplash(AppCompatActivity activity, Intent next) {
        }

        public void setupCsjSplash(AppCompatActivity activity, Intent next) {
        }

        public void setupBqtSplash(AppCompatActivity activity, Intent next) {
        }

        public void setupGdtSplashAlt(AppCompatActivity activity, Intent next) {
        }

        public void setupCsjSplashAlt(AppCompatActivity activity, Intent next) {
        }

        public void setupBqtSplashAlt(AppCompatActivity activity, Intent next) {
        }
    }

    /** Tencent GDT ids. */
    public static class TengxunConfig {
        public String appId, splashPosId, videoPosId, videoPosIdH, chapingFull;

        public void setTengxunAdAPPID(String id) { appId = id; }
        public void setTengxunSplashPosID(String id) { splashPosId = id; }
        public void setTengxunVideoPosID(String id) { videoPosId = id; }
        public void setTengxunVideoPosID_H(String id) { videoPosIdH = id; }
        public void setTengxunChapingFull(String id) { chapingFull = id; }
    }

    /** Pangle (Toutiao) ids. */
    public static class ToutiaoConfig {
        public String appId, splash, chapingFull;

        public void setToutiaoappId(String id) { appId = id; }
        public void setToutiaoSplash(String id) { splash = id; }
        public void setToutiaoChapingFull(String id) { chapingFull = id; }
    }

    /** Loads an ad when ads are on: none here. */
    public void loadAd() {
    }
}
