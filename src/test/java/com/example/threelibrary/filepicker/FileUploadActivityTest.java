package com.example.threelibrary.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.util.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Uploading a web page's picked images: their keys come back in the event the page listens for. */
public class FileUploadActivityTest extends MediaTestBase {
    final List<EventMessage> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message);
    }

    @Test
    public void theUploadedImagesComeBackInTheEvent() throws Exception {
        login("13800000081");
        EventBus.getDefault().register(this);
        // What the H5 page's screen sends (UniWebViewActivity.openFileUpload).
        Intent upload = new Intent().putExtra("EventCode", 10030).putExtra("publish_circle_mode", 2)
                .putExtra("publish_pic_list", image("page1.png") + "," + image("page2.png"));
        FileUploadActivity screen = Robolectric.buildActivity(FileUploadActivity.class, upload).setup().get();
        waitFor("the upload", screen::isFinishing);
        EventBus.getDefault().unregister(this);
        EventMessage done = events.stream().filter(e -> e.getCode() == 10030).findFirst().get();
        List<?> urls = (List<?>) done.getData();
        assertEquals(2, urls.size());
        assertTrue(((String) urls.get(0)).endsWith("/page1.png"));
        assertTrue(server.records("upload").stream().anyMatch(u -> u.get("key").equals(urls.get(1))));
    }
}
