/*
 * Tests the random picture screen reached from home: it loads an image from the server, and its
 * save button asks for storage permission. Granting writes the picture, byte for byte as served,
 * into the phone's public Pictures folder with a toast; refusing shows a different toast and
 * writes nothing. openAndSave covers the shared steps up to the permission request.
 */
package com.belsatra.futuremail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The random picture: shown from /randomImg, saved to the phone's pictures when storage is allowed. */
public class FindActivityTest extends LettersTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static File[] saved() {
        // listFiles returns null when the folder does not exist, which counts as no saved file.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return files == null ? new File[0] : files;
    }

    /** Opens the find screen from home, waits for its picture and taps save; the system asks for storage. */
    private static FindActivity openAndSave() throws Exception {
        FindActivity find = tap(openHome(), R.id.find, FindActivity.class);
        waitFor("the picture", () -> find.img.getDrawable() instanceof BitmapDrawable);
        find.down.performClick();
        // The tap must ask for write storage only, before anything is saved.
        assertArrayEquals(STORAGE, shadowOf(find).getLastRequestedPermission().requestedPermissions);
        return find;
    }

    @Test
    public void aRandomPictureIsShownAndSavedToThePhone() throws Exception {
        FindActivity find = openAndSave();
        // The picture's URL must be /img/ then a digit from 0 to 4 then .png on the server.
        assertTrue(find.imageUrl, find.imageUrl.matches("http://[^/]+/img/[0-4]\\.png"));
        shadowOf(find.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not deliver the result itself, so the grant is recorded and the
        // callback is called with request code 1.
        find.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the saved picture", () -> saved().length == 1 && "图片已保存到相册".equals(lastToast()));
        try (InputStream in = new URL(find.imageUrl).openStream()) {
            // Fetches the same URL again and compares it with the saved file's bytes.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(saved()[0].toPath()));
        }
    }

    @Test
    public void refusingStorageSavesNothing() throws Exception {
        FindActivity find = openAndSave();
        find.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // Runs the main looper so the toast posted by the refusal is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拒绝了权限", lastToast());
        assertEquals(0, saved().length);
    }
}
