/*
 * Opens the app's web screens and checks both the Android side and the pages that the server
 * returns. JustWebViewActivity serves the consent dialog's two links and system notices.
 * UniWebViewActivity serves the H5 app, reached through TrStatic.openFeedback and
 * TrStatic.openWebView from a home screen. The web view is inspected through its Robolectric
 * shadow for the loaded URL, its clients and its JavaScript bridge. page() fetches the same
 * address over HTTP to check the status and the content, and location and upload answers are
 * posted on EventBus and read back as JavaScript evaluated in the page.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.detail.PageBridge;

import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.HomeActivity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BeginActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.filepicker.FileUploadActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.TrStatic;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/** Web pages: privacy policy, user agreement, notices (JustWebViewActivity), the H5 app (UniWebViewActivity). */
public class WebPagesTest extends AppTest {
    /**
     * Read once from the futuremail.server system property; URLs built from it are compared with
     * what the web view loaded.
     */
    private static final String SERVER = System.getProperty("futuremail.server");

    @Test
    public void consentDialogLinksOpenThePrivacyPolicyAndTheUserAgreement() throws Exception {
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        TextView tips = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips);
        for (String name : new String[]{"隐私政策", "用户协议"}) {
            Spanned text = (Spanned) tips.getText();
            // The link is found by its bracketed name, and the span over its first character, the
            // opening bracket, is clicked.
            int at = text.toString().indexOf("《" + name + "》");
            // Moves the clock on by a second before each tap, so the second link is not tapped
            // within a second of the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(tips);
            JustWebViewActivity web = startNext(begin, JustWebViewActivity.class).get();
            assertEquals(name, title(web));
            String url = shadowOf(web.webHelper.webView).getLastLoadedUrl();
            // The address starts with TrStatic.baseUrl plus "/pri/" for the privacy policy or
            // "/per/" for the user agreement.
            assertTrue(url, url.startsWith(TrStatic.baseUrl + (name.equals("隐私政策") ? "/pri/" : "/per/")));
            assertTrue(page(url, 200).contains("<title>" + name + "</title>"));
        }
    }

    @Test
    public void aSystemNoticeOpensItsPage() throws Exception {
        // as SystemListActivity opens a tapped notice: its webUrl, no title
        String url = SERVER + "/notice/1";
        JustWebViewActivity web = Robolectric.buildActivity(JustWebViewActivity.class,
                new Intent().putExtra("webUrl", url)).setup().get();
        // With no title extra, the toolbar falls back to "详情".
        assertEquals("详情", title(web));
        assertEquals(url, shadowOf(web.webHelper.webView).getLastLoadedUrl());
        assertTrue(page(url, 200).contains("欢迎使用未来邮箱"));
        // An unknown notice id gets a 404 whose body still says that the notice does not exist.
        assertTrue(page(SERVER + "/notice/99999", 404).contains("通知不存在"));
        // a result that returns to the screen leaves the page as it was
        web.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(url, shadowOf(web.webHelper.webView).getLastLoadedUrl());
    }

    @Test
    public void feedbackOpensTheH5FeedbackPage() throws Exception {
        consent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opens the feedback page without being given a screen; startNext then finds it started
        // from the home screen built above.
        TrStatic.openFeedback();
        UniWebViewActivity uni = startNext(home, UniWebViewActivity.class).get();
        assertEquals("意见反馈", title(uni));
        String url = shadowOf(uni.webHelper.webView).getLastLoadedUrl();
        assertEquals(SERVER + "/h5/#/pages/common/feedback", url);
        assertTrue(page(url, 200).contains("'pages/common/feedback': ['意见反馈'"));
        // the page's form posts to the server, which keeps the feedback
        page(SERVER + "/h5/feedback?content=%E5%A5%BD%E7%94%A8&contact=a@mail.example", 200);
        // Index 0 expects this to be the first feedback record the server holds.
        assertEquals("好用", server.records("feedback").get(0).get("content"));
    }

    @Test
    public void h5PageSetsTitleAndUrlGetsTheLocationAndUploadsImages() throws Exception {
        UniWebViewActivity uni = openEditor();
        WebView view = uni.webHelper.webView;
        ShadowWebView web = shadowOf(view);
        // the page sets its title and moves to another route
        web.getWebChromeClient().onReceivedTitle(view, "写文章");
        // The title reaches the toolbar asynchronously, so the test waits for it.
        waitFor("the page's title", () -> "写文章".equals(title(uni)));
        String route = AppConfig.uniAppUrl + "#/pages/editor/editIndex?draft=1";
        web.getWebViewClient().doUpdateVisitedHistory(view, route, false);
        // Route changes inside the page reach lastUrl through doUpdateVisitedHistory.
        assertEquals(route, uni.lastUrl);

        PageBridge app = (PageBridge) web.getJavascriptInterface("app");
        // location: granted, the location client starts; its fix (event 10027) goes to the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With the three permissions granted first, getLocation goes on to create the location
        // client.
        app.getLocation();
        waitFor("the location client", () -> uni.locationClient != null);
        SuperBean fix = new SuperBean();
        fix.setLat("39.9");
        fix.setLng("116.4");
        EventBus.getDefault().post(new EventMessage().setType(10027).setData(fix));
        String js = web.getLastEvaluatedJavascript();
        // The fix is handed to the page as JSON that carries the event code, with the latitude and
        // longitude as strings.
        assertTrue(js, js.contains("\"code\":10027") && js.contains("\"lat\":\"39.9\",\"lng\":\"116.4\""));

        // images: the picker answers request 3, the upload screen gets the paths
        app.pickImages(9);
        ShadowActivity screen = shadowOf(uni);
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        // Each poll drains every queued for-result start and keeps the latest one with request
        // code 3, skipping any other request.
        waitFor("the picker (request 3)", () -> {
            for (ShadowActivity.IntentForResult next; (next = screen.getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode == 3) {
                    picker[0] = next;
                }
            }
            return picker[0] != null;
        });
        File png = new File(uni.getCacheDir(), "a.png");
        // Creates the file only if an earlier run did not leave it; either way it must exist.
        assertTrue(png.exists() || png.createNewFile());
        LocalMedia media = new LocalMedia();
        media.setPath(png.getPath());
        media.setRealPath(png.getPath());
        screen.receiveResult(picker[0].intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media))));
        // Receiving the picked images at once starts FileUploadActivity, and the single path is
        // sent as the whole publish_pic_list string.
        Intent upload = screen.getNextStartedActivity();
        assertEquals(FileUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(10030, upload.getIntExtra("EventCode", 0));
        assertEquals(2, upload.getIntExtra("publish_circle_mode", 0));
        assertEquals(png.getPath(), upload.getStringExtra("publish_pic_list"));
        // the upload screen's answer (event 10030, the stored keys) is handed to the page
        EventBus.getDefault().post(new EventMessage().setType(10030).setData(Arrays.asList("mail/article/a.png")));
        // The upload answer reaches the page as one JSON object that holds the code and the list
        // of stored keys.
        assertTrue(web.getLastEvaluatedJavascript().contains("{\"code\":10030,\"data\":[\"mail/article/a.png\"]}"));
    }

    @Test
    public void anEmptyTitleShowsDetailsAndBackLeavesForTheLoadingPage() throws Exception {
        UniWebViewActivity uni = openEditor();
        WebView view = uni.webHelper.webView;
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "");
        // An empty page title makes the toolbar show "详情" instead.
        waitFor("the default title", () -> "详情".equals(title(uni)));
        uni.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Back does not close the screen here; instead the web view loads the H5 app's loading
        // route.
        assertEquals(AppConfig.uniAppUrl + "#/pages/three/loading", shadowOf(view).getLastLoadedUrl());
    }

    /** From the launcher (consent accepted), the article editor as the home menu's "写文章" opens it (title "0": no toolbar). */
    private static UniWebViewActivity openEditor() throws Exception {
        // Starts without prior consent, so the privacy dialog is present and its enter button can
        // be tapped.
        BeginActivity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
        HomeActivity home = startNext(begin, HomeActivity.class).get();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("webUrl", AppConfig.uniAppUrl + "#/pages/editor/editIndex");
        bundle.putString("title", "0");
        TrStatic.openWebView(bundle);
        UniWebViewActivity uni = startNext(home, UniWebViewActivity.class).get();
        assertEquals(View.GONE, uni.findViewById(R.id.toolbar).getVisibility());
        assertNotNull(uni.webHelper.webView);
        return uni;
    }

    private static String title(Activity screen) {
        CharSequence t = ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle();
        return t == null ? null : t.toString();
    }

    /** The page at the address, as the web view would load it; its HTTP status must be the one given. */
    private static String page(String address, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        // The address is the failure message, so a wrong status names the page.
        assertEquals(address, status, c.getResponseCode());
        // HttpURLConnection throws from getInputStream on error statuses, so bodies for status 400
        // and above are read from getErrorStream.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
