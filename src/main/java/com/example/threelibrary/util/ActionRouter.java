package com.example.threelibrary.util;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.model.Dialog;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;

import java.util.ArrayList;
import java.util.List;

import app.server.ActivityManager;
import olddown.OldDownItem;
import olddown.OldDownLoader;

import org.xutils.ex.DbException;

/**
 * Routes to the app's screens by class name, so that the base library needs no compile-time link to
 * the app's own screens.
 */
public class ActionRouter {
    /** The home screen that the launcher opens. */
    public static final String mainTarget = "com.belsatra.futuremail.HomeActivity";
    /** The screen that hosts fragments by frame code ("Frame_Key"). */
    public static final String FRAME = "com.belsatra.futuremail.ForFrameActivity";
    static final String LAUNCHER = "com.example.threelibrary.BeginActivity";
    static final String PLAYER = "com.example.threelibrary.Music.Mp3Activity";
    static final String WEB = "com.example.JustWebViewActivity";
    static final String UNI_WEB = "com.example.UniWebViewActivity";
    /** The detail screen that shows an item by its detailType (a book's chapter too). */
    static final String DETAIL = "com.example.threelibrary.detail.SuperDetailActivity";
    static final String PUBLISH = "com.example.threelibrary.circle.PublichCircleActivity";
    /** What a tap says when its screen is not in this version (ForFrameActivity's words). */
    static final String MISSING_PAGE = "缺少页面，请联系管理员";

    public static Intent withTarget(Intent intent, String target) {
        return intent.setClassName(AppConfig.app, target);
    }

    private static void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.app.startActivity(intent);
    }

    /** Opens the screen that hosts the fragment of a frame code (ForFrameActivity's "Frame_Key"). */
    public static void open(int frame, Bundle bundle) {
        Intent intent = withTarget(new Intent(), FRAME).putExtras(bundle);
        intent.putExtra("Frame_Key", frame);
        start(intent);
    }

    /**
     * The publish screen as the village builds (appType 6) open it: the intent names no screen and
     * carries fromCunId, title and needSelectTag, which are the publish screen's extras.
     */
    public static void route(Intent intent) {
        start(withTarget(intent, "com.example.threelibrary.circle.PublichCircleActivity"));
    }

    /** Opens a user's space (frame 2011). */
    public static void openUser(SuperBean user) {
        Bundle bundle = new Bundle();
        bundle.putString("queryUuid", user.getUuid());
        open(2011, bundle);
    }

    /** Opens the music player on what is playing. */
    public static void openPlayer() {
        start(withTarget(new Intent(), PLAYER));
    }

    /**
     * The songs that an earlier version downloaded (OldDownLoader): they become the playlist, the
     * music service plays the first, and the player opens on it.
     */
    public static void openOldMp3Down() {
        List<OldDownItem> old = new OldDownLoader(ActivityManager.getInstance().currentActivity()).loadList();
        if (old.isEmpty()) {
            TrStatic.showToast("没有旧版下载的音乐");
            return;
        }
        List<XimaMp3> list = new ArrayList<>();
        for (OldDownItem item : old) {
            XimaMp3 mp3 = new XimaMp3();
            mp3.setTitle(item.getTitle());
            mp3.setmId(item.getTitle());
            mp3.setPlayUrl64(item.getPath());
            mp3.setFun(4);
            list.add(mp3);
        }
        TrStatic.cacheXimaList(list);
        TrStatic.cacheInt(0);
        TrStatic.startMusicService(AppConfig.app.smsHelper.getMusicServiceIntent(AppConfig.app).putExtra("index", 0));
        openPlayer();
    }

    /** Starts the app again from its launcher, clearing every open screen. */
    public static void restartApp(Object from) {
        start(withTarget(new Intent(), LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /** The positive button of a server dialog of type 2002: it closes the dialog, nothing more. */
    public static void handleDialog(Dialog dialog) {
    }

    /** Opens a web page; the intent carries "webUrl" and "title"/"titleBar". */
    public static void startWebActivity(Intent intent) {
        start(withTarget(intent, WEB));
    }

    /** Opens an H5 app page; the bundle carries its "webUrl". */
    public static void openUniWebView(Bundle bundle) {
        start(withTarget(new Intent(), UNI_WEB).putExtras(bundle));
    }

    /**
     * The circle picker, which answers with event 10008 carrying the chosen LunBoItemBean. This
     * version holds no such screen, so the tap only says so, as ForFrameActivity does for a page
     * that it lacks.
     */
    public static void selectCircle() {
        TrStatic.showToast(MISSING_PAGE);
    }

    /** Opens the circle post screen; the intent's extras say which circle and whether one must be chosen. */
    public static void openPublish(Intent intent) {
        start(withTarget(intent, PUBLISH));
    }

    /** The "my village" list of the profile screen: not in this version either (see selectCircle). */
    public static void openCunList(Bundle extras) {
        TrStatic.showToast(MISSING_PAGE);
    }

    /**
     * Opens a chapter of a book for reading, and keeps it as the book's last chapter read: in the
     * History table (yuliu4 holds a result whose data carries chapterMId, as BookCatalogueActivity
     * reads it) and the Book table (shelf row, whose chapter BookDetailActivity highlights), both
     * keyed md5(bookMId + uuid), and under the cache key "book_1".
     */
    public static void openChapter(String bookMId, String chapterMId, String detailType) {
        String key = Md5Util.md5(bookMId + TrStatic.getUuid());
        SuperBean chapter = new SuperBean();
        chapter.setmId(bookMId);
        chapter.setChapterMId(chapterMId);
        java.util.Map<String, Object> result = new java.util.HashMap<>();
        result.put("typeCode", 1);
        result.put("data", chapter);
        History history = new History();
        history.setmId(key);
        history.setUuid(TrStatic.getUuid());
        history.setCateGory("book");
        history.setUpdated_at(TrStatic.getTimestampSeconds());
        history.setStatus(1);
        history.yuliu4 = JSON.toJSONString(result);
        Book book = new Book();
        book.path_md5 = key;
        book.book_mId = bookMId;
        book.chapter = chapterMId;
        book.detailType = detailType;
        book.uuid = TrStatic.getUuid();
        book.on_shelf = 1;
        try {
            AppConfig.db.saveOrUpdate(history);
            AppConfig.db.saveOrUpdate(book);
        } catch (DbException e) {
            e.printStackTrace();
        }
        TrStatic.cacheString("book_1", chapterMId);
        // the chapter's page, on the detail screen's web page branch (detailType "3")
        start(withTarget(new Intent(), DETAIL).putExtra("mId", chapterMId).putExtra("bookMId", bookMId)
                .putExtra("detailType", "3").putExtra("webUrl", TrStatic.apiUrl + "/chapter/" + chapterMId));
    }
}
