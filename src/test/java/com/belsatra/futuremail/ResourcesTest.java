package com.belsatra.futuremail;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource APK that aapt writes is the one the app runs on, with the manifest's version. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appRunsOnItsOwnResourcesAndManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.app_name), app.getString(com.example.threelibrary.R.string.app_name));
        assertEquals(BuildConfig.VERSION_NAME, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        assertEquals(BuildConfig.targetSdkVersion, app.getApplicationInfo().targetSdkVersion);
    }
}
