package com.example.threelibrary.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.threelibrary.MediaTestBase;
import com.example.threelibrary.R;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Writing a circle post: text with images, one video, text only; the target circle; cancelling. */
public class PublichCircleActivityTest extends MediaTestBase {
    /** The screen as a circle's page opens it (CircleDetailFragment): that circle, which must be set. */
    static PublichCircleActivity open() {
        Intent intent = new Intent().putExtra("mId", "c7").putExtra("title", "读书会").putExtra("needSelectTag", true);
        return Robolectric.buildActivity(PublichCircleActivity.class, intent).setup().get();
    }

    /** Submits, lets the loading screen work and hands its result back. */
    static void submit(PublichCircleActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText(text);
        screen.findViewById(R.id.submit).performClick();
        PublichLoadingActivity loading = startNext(screen, PublichLoadingActivity.class).get();
        waitFor("the post", loading::isFinishing);
        returnResult(screen, loading);
        waitFor("the screen to close", screen::isFinishing);
        assertEquals("发布完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(text, last("square").get("summary"));
    }

    @Test
    public void textAndImagesAreUploadedThenPosted() throws Exception {
        login("13800000001");
        PublichCircleActivity screen = open();
        tapCell(screen, R.id.publish_circle_grid, R.id.notice_pic_grid_item_pic, 0);
        tapInDialog("图片");
        pick(screen, picked("image/png", image("a.png"), image("b.png")));
        assertEquals(3, ((GridView) screen.findViewById(R.id.publish_circle_grid)).getAdapter().getCount());
        submit(screen, "春天的照片");
        Map<String, Object> post = last("square");
        assertEquals("c7", post.get("secondCategoryMId"));
        List<?> images = (List<?>) post.get("sImages");
        assertEquals(2, images.size());
        assertTrue(server.records("upload").stream().anyMatch(u -> u.get("key").equals(images.get(1))));
    }

    @Test
    public void oneVideoGoesUpWithItsCover() throws Exception {
        login("13800000002");
        String video = video("clip");
        PublichCircleActivity screen = open();
        tapCell(screen, R.id.publish_circle_grid, R.id.notice_pic_grid_item_pic, 0);
        tapInDialog("视频");
        pick(screen, pickedVideo(video));
        submit(screen, "一段视频");
        Map<String, Object> post = last("square");
        assertTrue(((String) post.get("videoUrl")).endsWith("/clip.mp4"));
        assertTrue(((String) post.get("cover")).endsWith(".png") || ((String) post.get("cover")).endsWith(".jpg"));
    }

    @Test
    public void textOnlyIsPostedWithoutUploads() throws Exception {
        login("13800000003");
        int uploads = server.records("upload").size();
        submit(open(), "只有文字");
        assertTrue(((List<?>) last("square").get("sImages")).isEmpty());
        assertEquals(uploads, server.records("upload").size());
    }

    @Test
    public void theCirclePassedInIsShownAndAChosenOneReplacesIt() throws Exception {
        login("13800000004");
        PublichCircleActivity screen = open();
        TextView title = screen.findViewById(R.id.tag_type_title);
        assertEquals("读书会", title.getText().toString());
        // A circle picker answers with event 10008 and the chosen circle.
        LunBoItemBean chosen = new LunBoItemBean();
        chosen.setmId("c9");
        chosen.setTitle("摄影圈");
        EventBus.getDefault().post(new EventMessage().setCode(10008).setData(chosen));
        assertEquals("摄影圈", title.getText().toString());
        submit(screen, "发到摄影圈");
        assertEquals("c9", last("square").get("secondCategoryMId"));
    }

    @Test
    public void backDuringTheUploadCancelsIt() throws Exception {
        login("13800000005");
        PublichCircleActivity screen = open();
        tapCell(screen, R.id.publish_circle_grid, R.id.notice_pic_grid_item_pic, 0);
        tapInDialog("图片");
        pick(screen, picked("image/png", image("c.png")));
        ((EditText) screen.findViewById(R.id.publish_circle_edit)).setText("不发了");
        ActivityController<PublichLoadingActivity> loading;
        synchronized (server) { // the server is slow to answer: the upload is still going on
            screen.findViewById(R.id.submit).performClick();
            loading = startNext(screen, PublichLoadingActivity.class);
            loading.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            tapInDialog("取消上传");
            waitFor("the cancel", loading.get()::isFinishing);
        }
        loading.pause().stop().destroy();
        returnResult(screen, loading.get());
        waitFor("the failure toast", () -> "发布失败fail_01".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        waitFor("the upload to end", () -> server.records("upload").stream().anyMatch(u -> ((String) u.get("key")).endsWith("/c.png")));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(server.records("square").stream().anyMatch(p -> "不发了".equals(p.get("summary"))));
    }
}
