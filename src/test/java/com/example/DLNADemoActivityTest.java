/*
 * Opens the cast screen, taps its buttons by label and checks what DLNACastManager.TV records as
 * played. A search selects that device, and a cast then adds the video address. Casting before any
 * search shows a toast and plays nothing.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.cast.dlna.dmc.DLNACastManager;
import com.example.threelibrary.video.VideoAppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Casting a video to a TV (the stand-in DLNA device). */
public class DLNADemoActivityTest extends VideoAppTest {
    static final String VIDEO = "https://www.w3school.com.cn/example/html5/mov_bbb.mp4";

    @Test
    public void searchADeviceThenCastTheVideo() throws Exception {
        DLNADemoActivity screen = open(DLNADemoActivity.class, "{}").get();
        // TV is a static field, so earlier casts may remain; the new entry is expected at the
        // index counted here.
        int before = DLNACastManager.TV.getPlayed().size();
        tap(screen.findViewById(android.R.id.content), "搜索设备");
        // The search finishes asynchronously, so the test waits for selectedDevice.
        waitFor("a device", () -> screen.selectedDevice != null);
        assertEquals(DLNACastManager.TV, screen.selectedDevice);
        tap(screen.findViewById(android.R.id.content), "开始投屏");
        assertEquals(before + 1, DLNACastManager.TV.getPlayed().size());
        assertEquals(VIDEO, DLNACastManager.TV.getPlayed().get(before));
    }

    @Test
    public void castingBeforeASearchFindsNoDevice() throws Exception {
        DLNADemoActivity screen = open(DLNADemoActivity.class, "{}").get();
        int before = DLNACastManager.TV.getPlayed().size();
        tap(screen.findViewById(android.R.id.content), "开始投屏");
        waitFor("the toast", () -> "device为空".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, DLNACastManager.TV.getPlayed().size());
        assertTrue(screen.selectedDevice == null);
    }
}
