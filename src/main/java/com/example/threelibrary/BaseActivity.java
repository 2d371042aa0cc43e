/*
 * Base screen that subclasses extend to get shared setup, playback, permissions and a floating
 * read-aloud control. initActivity stores the context, intent extras and preferences, registers
 * the screen with EventBus and ActivityManager, and styles the title bars; on the home screen it
 * also closes older screens, refreshes the remote config and starts the local HTTP server. A read
 * request arrives as an EventMessage and follows this path: saveAndPlayHistory, then playTtsUrl,
 * then uiHandler message 121212, then handleMessage2, then playPlaylist on a shared ExoPlayer. A
 * bound music service reports track and play-state changes through uiHandler messages 1 and 2,
 * which show, hide and reload the spinning cover. Subclasses call setupActivity or setupWithCover
 * once from onCreate, after the layout is set; onDestroy undoes the registrations, the binding and
 * the server.
 */
package com.example.threelibrary;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import album.AlbumFragment;
import album.AlbumListFragment;
import com.allen.library.SuperTextView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.arialyy.aria.core.Aria;
import com.example.JustWebViewActivity;
import com.example.threelibrary.XPopup.FolderPopup;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.Config;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.service.BaseMusicService;
import app.sheet.SongSheetFragment;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.ApiStatus;
import com.example.threelibrary.util.ChannelCodec;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.InstallationId;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.Md5Util;
import com.example.threelibrary.util.PermissionUtils;
import com.example.threelibrary.util.SettingsUtil;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TextUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.roundImage.RoundedImageView;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.flyco.roundview.RoundLinearLayout;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.gyf.immersionbar.ImmersionBar;
import com.belsatra.baselibrary.model.ShareInfo;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import detail.DetailFragment;
import dialog.PrivacyDialog;
import event.NoticeVoteEvent;
import floatenums.ShowPattern;
import floatenums.SidePattern;
import floatinterfaces.OnFloatCallbacks;
import floatinterfaces.OnInvokeView;
import floatwindow.FloatWindow;
import helper.ActivityHelper;
import log.Logger;
import pages.PageFragment;
import pub.devrel.easypermissions.AfterPermissionGranted;
import com.lxj.xpopup.XPopup;
import cache.PublishDraftRequest;
import app.server.ActivityManager;
import app.server.LocalHttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {



    /**
     * Holds the DbManager that AppConfig.db referred to when this class was initialised; history
     * rows below are written through AppConfig.db directly.
     */
    public static DbManager dbManager = AppConfig.db;

    /**
     * Set by the music listener's onPlayingChanged; uiHandler message 1 reads it to show or hide
     * coverView.
     */
    public boolean playing;

    public String queryUuid;
    public String queryCunMId;
    public String extraTitle = "";
    public ShareInfo shareInfo = null;
    public boolean portrait = true;

    public String detailType = null;
    public ImageView coverView;

    /**
     * Ends as -1 when the intent has no "id" extra, because initActivity overwrites the
     * Bundle.getInt result (0 when missing) with getIntExtra("id", -1).
     */
    public int itemId=-1;
    public String mediaId = null;

    /**
     * Field initialisers run before the constructor body, so this already holds the runtime
     * subclass name when the constructor builds floatTag from it.
     */
    public String className = this.getClass().getName();

    /**
     * Simple class name parsed in initActivity; it stays empty until then, and restartIfNeeded
     * compares it against its list of exempt screens.
     */
    public String activityName = "";
    public RoundLinearLayout controlLayout;

    public boolean speedLimited = false;
    public int funType = 0;

    /**
     * Read by both initActivity and onDestroy, so a subclass must set it before initActivity and
     * leave it unchanged; otherwise registration and unregistration fall out of step.
     */
    public boolean useEventBus = true;
    public Bundle extras = null;
    public Intent intent = null;

    /**
     * Last playback position in milliseconds reported by the service's onProgress; duration below
     * is updated by the same callback.
     */
    public long position = 0;
    public long duration = 0;
    public AMapLocationClient locationClient = null;
    public boolean needLocation = false;

    /**
     * context, activity and castActivity are all set by initActivity to the same object;
     * castActivity's cast fails with ClassCastException if the argument is not a BaseActivity.
     */
    public Context context;
    public AppCompatActivity activity;
    public BaseActivity castActivity;


    /**
     * statusBarDark, statusBarColor and immersionEnabled are consumed by applyStatusBar, so
     * subclasses change them before calling initTitleBar.
     */
    public boolean statusBarDark = true;
    public int statusBarColor = R.color.main;
    public boolean immersionEnabled = true;
    public boolean backEnabled = true;
    /**
     * True from initActivity until onDestroy; uiHandler and the delayed home-screen tasks check it
     * so they do nothing after the screen is destroyed.
     */
    public boolean activityAlive = false;
    /**
     * Default toolbar title; initToolbar replaces it with the "titleBar" extra when one is
     * present.
     */
    public String barTitle = "详情";

    private SharedPreferences prefs;
    public boolean darkMode;
    public SuperBean currentBean;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity, normally the main thread; work sent here through sendMessage
     * therefore runs on that thread.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activityAlive) {
                // Message 1 mirrors the play state: the cover is shown and refreshed while playing
                // and hidden otherwise.
                if (msg.what == 1) {
                    if (playing) {
                        context.toString();

                        if (coverView != null) {
                            coverView.setVisibility(View.VISIBLE);
                            // refreshCover reloads the image only when the cover URL differs from
                            // the one already loaded, so repeated messages are cheap.
                            refreshCover();
                        }
                    } else {
                        if (coverView != null) {
                            coverView.setVisibility(View.GONE);
                        }
                    }
                }
                if (msg.what == 2) {
                    refreshCover();
                }
                // Every message, including 1 and 2, is also passed to handleMessage2 while the
                // screen is alive; subclasses extend that method to handle their own codes.
                handleMessage2(msg);
            }
        }
    };

    public TextView titleText;
    /**
     * Spins coverView once every 30 seconds; it is created and started in initCoverAndService.
     */
    private ObjectAnimator rotateAnimator;

    public BaseMusicService musicService;
    public ServiceConnection musicConnection;
    public Intent serviceIntent = null;
    public Intent downloadIntent = null;
    public XimaMp3 currentTrack;
    public LoadingPopupView loadingPopup;

    // 收藏夹列表
    public List<SuperBean> folderBeans = new ArrayList<>();

    /**
     * floatTag combines the class name with the construction time in milliseconds, so each
     * instance addresses its own floating window; two instances of one class built in the same
     * millisecond would share a tag.
     */
    public BaseActivity() {
        folderBeans = new ArrayList<>();
        floatTag = "createFloatReadTxt" + className + System.currentTimeMillis();
        // 来电时暂停播放, 挂断后恢复; 该监听器没有被注册
        new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // A ringing call pauses only when the ring volume is above zero and the player is
                // playing, and records pausedByCall; the idle branch resumes only when that flag
                // is set, so playback the user paused stays paused.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING) > 0) {
                        Logger.log("当电话打进来时");
                        if (player != null && player.isPlaying()) {
                            pausedByCall = true;
                            player.pause();
                        }
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    // Answering pauses the player without setting pausedByCall, so a call answered
                    // without a preceding ringing state is not resumed on hang-up.
                    if (player != null) {
                        try {
                            player.pause();
                        } catch (Exception ex) {
                        }
                    }
                    Logger.log("接电话");
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (player != null && pausedByCall && !player.isPlaying()) {
                        player.play();
                        pausedByCall = false;
                    }
                    Logger.log("闲置状态");
                }
            }
        };
    }

    public CommonTitleBar titleBar;
    public ExoPlayer player;

    public RoundedImageView coverImage1;
    public RoundedImageView coverImage2;

    private String lastClassName;
    private long lastStartTime;
    protected SharedPreferences userPrefs;
    public FolderPopup folderPopup = null;
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean popupShown = false;
    private boolean pausedByCall;

    /**
     * Re-posted by updateProgress itself, which forms a self-rescheduling tick on mainHandler.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Schedules the next tick so that it lands just after the next whole second of playback. With
     * the player ready and playing at 3250 ms, the delay is 1000 - 250 = 750 ms; at 3900 ms it is
     * 100 ms, which is below 200, so it becomes 1100. Paused or buffering players tick every 1000
     * ms, and idle or ended players are not rescheduled.
     */
    private void updateProgress() {

        if (player != null) {
            player.getDuration();
        }
        long position = player == null ? 0 : player.getCurrentPosition();
        Log.i("position--->",""+player.getCurrentMediaItemIndex());
        if (player != null) {
            player.getBufferedPosition();
        }

        // Removing pending callbacks first keeps at most one progressTask queued, whichever path
        // triggered this call.
        mainHandler.removeCallbacks(progressTask);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            long delayMs;
            // Playback state 3 is Player.STATE_READY, so this branch applies only while the player
            // is actually advancing.
            if (player.getPlayWhenReady() && playbackState == 3) {
                delayMs = 1000 - position % 1000;
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            } else {
                delayMs = 1000;
            }
            mainHandler.postDelayed(progressTask, delayMs);
        }
    }

    /**
     * The generic return type spares callers a cast; assigning the result to the wrong view type
     * fails at the call site with ClassCastException.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public <T extends View> T findChildView(View parentView, int id) {
        return parentView.findViewById(id);
    }

    /**
     * Compares the full cover URL with the tag stored on coverView under R.id.imageloader_uri and
     * calls the loader only when they differ; a null full URL always triggers a load. It returns
     * silently when no track or no cover view is known yet.
     */
    public void refreshCover() {
        if (currentTrack == null) {
            return;
        }
        if (coverView == null) {
            return;
        }
        String newUrl = TrStatic.getFullImageUrl(currentTrack.getCoverLarge());
        final String oldUrl = (String) coverView.getTag(R.id.imageloader_uri);
        if (newUrl == null || !newUrl.equals(oldUrl)) {
            TrStatic.loadImageWithPlaceholder(coverView, currentTrack.getCoverLarge(), R.mipmap.ic_launcher);
        }
    }

    /**
     * The screen qualifies only when initActivity has set activity and TrStatic.sourceType equals
     * 25. The allow list neeedActivity is empty, so the block list decides: "BeginActivity" gets
     * false and every other screen gets true. If entries are ever added to the allow list, it
     * alone decides.
     */
    public boolean shouldShowReadTip() {
        List<String> noNeedActivity = new ArrayList<>();
        noNeedActivity.add("BeginActivity");

        List<String> neeedActivity = new ArrayList<>();


        if (activity == null) {
            TrStatic.showDebugToast("不是标准的activity" + "__ifSHowReadText");
            return false;
        }

        String a_name_ = TrStatic.getSimpleName(activity);
        if (!TrStatic.equalsInt(TrStatic.sourceType, 25)) {
            return false;
        }

        if (neeedActivity.size() > 0) {
            if (neeedActivity.indexOf(a_name_) > -1) {
                return true;
            } else {
                return false;
            }
        }

        if (noNeedActivity.indexOf(a_name_) > -1) {
            return false;
        }

        return true;
    }

    public void initActivity(AppCompatActivity activity1) {
        activityAlive = true;
        // Dark mode is read here, before initToolbar runs below, because initToolbar picks its
        // toolbar colours from darkMode.
        prefs = getSharedPreferences("MEIWEI", Context.MODE_PRIVATE);
        darkMode = prefs.getBoolean("dark_mode", false);
        long time = System.currentTimeMillis();
        String act = activity1.toString();

        titleBar = findView(R.id.commonTitleBar);

        if(titleBar!=null) {
            if (titleBar.getLeftImageButton() != null) {
                titleBar.getLeftImageButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goback(v);
                    }
                });
            }
        }


        // Relies on the default Object.toString form "package.ClassName@hash". For example,
        // "com.example.threelibrary.HomeActivity@1a2b" yields "HomeActivity".
        activityName = act.substring(act.lastIndexOf(".") + 1, act.indexOf("@"));
        // One-time startup work that runs only when the home screen is initialised.
        if (("HomeActivity").equals(activityName)) {

            TrStatic.removeCacheValue("createFloatReadTxt");

            if (AppConfig.debug) {
                Logger.log("sh1--->" + TrStatic.getSignatureSha1(AppConfig.app));
            }
            // Shows toasts when AppConfig.app.smsHelper is missing or reports that the home screen
            // is not active; neither case stops initialisation.
            Boolean currentRunning = false;
            if (AppConfig.app.smsHelper == null) {

                TrStatic.showToast("需要实例化Method方法");
            } else {
                currentRunning = AppConfig.app.smsHelper.isHomeActive();
            }
            if (!currentRunning) {
                TrStatic.showToast("HomeActivity 需要激活runnig");
            }


            // Applies the configured task count; in a debug build with AppConfig.limitSpeed set,
            // the speed is capped at 128 instead of the configured maximum.
            if (AppConfig.flags.hasAriaDown) {
                int maxTaskNum = AppConfig.config.getMaxTaskNum();
                int maxSpeed = AppConfig.config.getMaxSpeed();
                if (AppConfig.debug) {
                    if (AppConfig.limitSpeed) {
                        Aria.get(this).getDownloadConfig().setMaxTaskNum(maxTaskNum).setMaxSpeed(128);
                    } else {
                        Aria.get(this).getDownloadConfig().setMaxTaskNum(maxTaskNum).setMaxSpeed(maxSpeed);
                    }
                } else {
                    Aria.get(this).getDownloadConfig().setMaxTaskNum(maxTaskNum).setMaxSpeed(maxSpeed);
                }
            }




            // wait_sec is 0, 1 or 2, so the closing task runs after (2 + wait_sec) * 500 = 1000,
            // 1500 or 2000 ms.
            Random rad = new Random();
            final int wait_sec = rad.nextInt(3);

            // 稍后关闭除首页之外的已打开界面
            Stack<Activity> stack = new Stack();
            // The snapshot is taken now, so screens added to AppConfig.activityList after this
            // point are not finished; the shared list is cleared afterwards in any case.
            for (int i = 0; i < AppConfig.activityList.size(); i++) {
                stack.add(AppConfig.activityList.get(i));
            }
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityAlive) {
                        for (int i = 0; i < stack.size(); i++) {
                            try {
                                Activity _temp = stack.get(i);
                                // The same toString parsing as activityName keeps the home screen
                                // open; a failure on one entry is swallowed so that the remaining
                                // entries are still finished.
                                String t_name = _temp.toString().substring(_temp.toString().lastIndexOf(".") + 1, _temp.toString().indexOf("@"));
                                if (!("HomeActivity".equals(t_name))) {
                                    _temp.finish();
                                }
                            } catch (Exception ex) {
                            }
                        }
                        AppConfig.activityList.clear();
                    }
                }

            }, (2 + wait_sec) * 500);
            // The config request runs asynchronously, so the selfUpdate check below still reads
            // the AppConfig.config held before this refresh.
            fetchConfig();
            // the read-aloud server starts with the app; playTtsUrl's probe restarts it if it stops
            restartLocalServer();


            // Five seconds later, if the screen is still alive, this runs the update check (dialog
            // or silent form) and signs the analytics profile in with the user uuid, or with
            // "nologin" and the installation id.
            if (AppConfig.config.selfUpdate == 1) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            if (TrStatic.useDialogUpdate()) {
                                TrStatic.checkUpdateWithDialog(false, activity);
                            } else {
                                TrStatic.checkUpdate(false, false);
                            }


                            if (TrStatic.checkLogin(false)) {
                                MobclickAgent.onProfileSignIn(TrStatic.getUuid());
                            } else {
                                MobclickAgent.onProfileSignIn("nologin", InstallationId.getInstallationId(activity));
                            }
                        }
                    }
                }, 5000);
            }
        }
        // Paired with removeActivity in onDestroy.
        ActivityManager.getInstance().addActivity(this);
        // EventBus rejects registering the same subscriber twice, so initActivity must run once
        // per instance; the subscriber methods are onEvent and onNoticeVoteEvent.
        if (useEventBus) {
            EventBus.getDefault().register(this);
        }
        intent = activity1.getIntent();
        extras = intent.getExtras();
        // Missing keys give null for strings and 0 for ints; detailType keeps its previous value
        // unless the extra is non-empty.
        if (extras != null) {
            mediaId = extras.getString("mId");
            itemId = extras.getInt("id");
            if (!StringUtils2.isEmpty(extras.getString("detailType"))) {
                detailType = extras.getString("detailType");
            }
            queryCunMId = extras.getString("queryCunMId");
            queryUuid = extras.getString("queryUuid");
            funType = extras.getInt("fun");

        }
        context = activity1;
        this.activity = activity1;
        this.castActivity = (BaseActivity) activity1;
        // ButterKnife binds against the current layout, so the content view must already be set.
        ButterKnife.bind(this);
        // initToolbar reads extras and darkMode, both assigned above, so it must stay after them.
        initToolbar();
        // Subclasses that support landscape set portrait to false before initialisation.
        if (portrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        className = (getClass().getName());
        Log.w("activity", className);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().hide();
        }

        // Only subclasses that implement CapabilityMarker get an ActivityHelper; onPostCreate
        // calls into the same helper under the same condition, so initActivity must run inside
        // onCreate.
        if (this instanceof BaseActivity.CapabilityMarker) {
            helper = new ActivityHelper(this);
            helper.onActivityCreate();
        }

        itemId = getIntent().getIntExtra("id", -1);
        userPrefs =getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = userPrefs.edit();
        // dismissLoading uses this popup, so it is only valid after initActivity.
        loadingPopup = new XPopup.Builder(activity).dismissOnTouchOutside(false).asLoading();
    }
    /**
     * Applies the status bar styling first, then looks up the optional title_text view, which
     * stays null if the layout has none.
     */
    public void initTitleBar() {
        applyStatusBar();
        titleText = findViewById(R.id.title_text);
    }


    /**
     * Prepares the spinning cover and the ServiceConnection but does not bind; binding happens in
     * bindPlayerService or playAlbum, which use musicConnection only when it is non-null.
     */
    public void initCoverAndService() {

        coverView = findViewById(R.id.mp3_cirle);
        if (coverView != null) {
            coverView.setContentDescription("播放中，点击进入");
            // A linear 0 to 360 degree rotation over 30000 ms that restarts forever. It starts at
            // once, whatever the play state.
            rotateAnimator = ObjectAnimator.ofFloat(coverView, "rotation", 0f, 360f);
            rotateAnimator.setDuration(30000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();


            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ActionRouter.openPlayer();
                }
            });
        }

        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is converted through AppConfig.app.smsHelper; when that yields null,
                // no listener is attached and the screen receives no playback updates.
                musicService = getMusicService(service);
                if (musicService == null) {
                    TrStatic.showToast("需要在子类中传递MusicService");
                    return;
                }
                musicService.setPlayerListener(new BaseMusicService.PlayerListener() {

                    @Override
                    public void onReady() {
                        // Only a non-empty playlist has a current track worth showing; message 2
                        // reloads the cover.
                        if (musicService != null && coverView != null && musicService.playList.size() > 0) {
                            currentTrack = musicService.getCurrentTrack();
                            sendMessage(2);
                        }
                    }

                    @Override
                    public void onTrackChanged() {
                        currentTrack = musicService.getCurrentTrack();
                        sendMessage(2);
                        onPlayerState(context, musicService.getPlayState());
                    }

                    @Override
                    public void onPlayingChanged(boolean playstate) {

                        // Fills currentTrack the first time a play-state change arrives before
                        // onReady or onTrackChanged has set it.
                        if (currentTrack == null && musicService.playList.size() > 0) {
                            currentTrack = musicService.getCurrentTrack();
                            sendMessage(2);
                        }


                        playing = playstate;
                        Message msg = new Message();
                        msg.what = 1;
                        // 切换播放图标的显示
                        uiHandler.sendMessage(msg);
                        // Event 1002 carries the new play state to every EventBus subscriber,
                        // including this screen's own onEvent.
                        postEvent(1002, playing);
                    }

                    @Override
                    public void onProgress(long current, long duration) {
                        position = current;
                        // The parameter shadows the field, so the qualified name is needed to
                        // update the activity's duration.
                        BaseActivity.this.duration = duration;
                        // Message 1 also refreshes the player screen's seek bar and clock as it plays.
                        if (activityAlive) {
                            sendMessage(1);
                        }
                    }

                    @Override
                    public void onStateChanged(int state) {
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };


    }


    /**
     * A sourceType of "21" permanently switches this instance's statusBarColor to darkMain before
     * ImmersionBar applies it; nothing happens when immersionEnabled is false.
     */
    public void applyStatusBar() {
        if (immersionEnabled) {
            if (TrStatic.sourceType.equals("21")) {
                statusBarColor = R.color.darkMain;
            }
            ImmersionBar.with(this).statusBarDarkFont(statusBarDark).fitsSystemWindows(true).statusBarColor(statusBarColor).init();
        }
    }


    /**
     * Runs on a background thread when called from handleEvent. The history id is the MD5 of the
     * cleaned summary, and the existing row with that id is deleted before saving, so reading the
     * same text again replaces its entry instead of adding one. The generated m3u8 text is cached
     * under a random key, and only that key goes to playTtsUrl.
     */
    public void saveAndPlayHistory(SuperBean bean) {
        String  summary= TextUtils2.clean(bean.getSummary());
        History vhistory = new History();
        vhistory.setHistoryTime("0");
        String accessUuid = "";
        accessUuid = InstallationId.getInstallationId(TrStatic.app);

        vhistory.setUuid(accessUuid);
        vhistory.setCateGory("langdu");

        vhistory.setmId(Md5Util.md5(summary));
        vhistory.setSummary(summary);
        vhistory.sethType(1);
        vhistory.setUpdated_at(TrStatic.getTimestampSeconds());
        vhistory.setStatus(1);
        try {
            // A database failure is only printed, and playback still proceeds.
            AppConfig.db.deleteById(History.class, vhistory.getmId());
            AppConfig.db.save(vhistory);
        } catch (DbException e) {
            e.printStackTrace();
        }

        String m3u8Url = TrStatic.buildReadM3u8(summary);
        String ttsTextName = TrStatic.randomUuid();
        TrStatic.cacheString(ttsTextName,m3u8Url);
        playTtsUrl(ttsTextName);
    }

    public void playTtsUrl(String ttsTextName) {
        String localMedia = "http://127.0.0.1:"+AppConfig.app.localPort+"/getTtsM3U8/"+ttsTextName+".m3u8";


        String[] connectUrls = {localMedia};

        String testUrl = "http://127.0.0.1:"+AppConfig.app.localPort+"/connectTest/test";

        RequestParams params = TrStatic.createRequest(testUrl);
        // 先检测本地服务是否可用, 不可用则重启本地服务
        Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.log("错误了");
                Logger.log(ex);
                restartLocalServer();
                if (coverImage1 != null && coverImage2 != null && controlLayout != null) {
                    coverImage1.setVisibility(View.VISIBLE);
                    coverImage2.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    TrStatic.showToast("播放失败");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        x.http().get(params, callback);

        Logger.log("播放地址为：" + connectUrls[0]);
        // Message 121212 is handled by handleMessage2, which moves the playback start onto
        // uiHandler's thread, where the player is used.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                sendMessage(121212, connectUrls[0]);
            }
        });



    }


    /**
     * The player is created lazily from the application context and reused; each call stops it and
     * clears its queue before loading new items.
     */
    public void playPlaylist(String url) {


            if (player == null) {
                player = new ExoPlayer.Builder(getApplication()).build();
            }

            player.stop();
            player.clearMediaItems();
            // The queue comes from the cached string list "urlList12", one media item per entry,
            // in list order.
            List<String> investList = TrStatic.getCacheList("urlList12", String.class);



        player.setSkipSilenceEnabled(true);



            for (int i = 0; i < investList.size(); i++) {
                // Appending "?t=" plus the current milliseconds makes each item URL distinct
                // between calls.
                MediaItem mediaItem = new MediaItem.Builder().setUri(investList.get(i) + "?t="+System.currentTimeMillis()).build();
                player.addMediaItem(mediaItem);
            }

            player.prepare();

            player.play();

            player.addListener(new Player.Listener() {
            });
    }

    /**
     * Requests a fresh Config with a 5 second connect timeout and no retries. AppConfig.config is
     * replaced only when the response parses to non-null data; errors and cancellations keep the
     * current config.
     */
    public void fetchConfig() {
        String serverUrl = TrStatic.baseUrl + "/refreshConfig";
        RequestParams parasm = TrStatic.createRequest(serverUrl);
        parasm.addQueryStringParameter("channel", TrStatic.getChannel());
        parasm.addQueryStringParameter("justRefresh", "true");
        parasm.setConnectTimeout(5 * 1000);
        parasm.setMaxRetryCount(0);

        TrStatic.HttpCallback cb = new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<Config> bean = JsonParser.parseObject(result, Config.class);
                if (bean != null && bean.getData() != null) {
                    AppConfig.config = bean.getData();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }


            @Override
            public void onFinished() {

            }
        };
        TrStatic.requestGet(parasm, cb);

    }


    /**
     * Every registered subscriber of EventMessage receives these, including this screen's onEvent,
     * which forwards to handleEvent.
     */
    public void postEvent(int type) {
        EventMessage eventMessage = new EventMessage().setType(type);
        EventBus.getDefault().post(eventMessage);
    }

    public void postEvent(int type, Object obj) {
        EventMessage eventMessage = new EventMessage().setType(type).setData(obj);
        EventBus.getDefault().post(eventMessage);
    }

    public void postEventList(int type, List<Object> obj) {
        EventMessage eventMessage = new EventMessage().setType(type).setData(obj);
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * Messages go to uiHandler, where they are processed only while activityAlive is true.
     */
    public void sendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        uiHandler.sendMessage(msg);
    }

    public void sendMessage(int what, Object body) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = body;
        uiHandler.sendMessage(msg);
    }


    /**
     * Re-posts the bean under the type code taken from the result itself.
     */
    public void postResultBean(ResultBean<SuperBean> r) {
        SuperBean superBean = r.getData();
        postEvent(r.getTypeCode(), superBean);
    }



    /**
     * Titles both a classic Toolbar and a CommonTitleBar, whichever the layout contains. The extra
     * colour scheme below applies only when sourceType is "23", and never on the home screen.
     */
    public void initToolbar() {
        if (extras != null) {
            if (extras.getString("titleBar") != null) {
                barTitle = extras.getString("titleBar");
            }
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        CommonTitleBar cs = findViewById(R.id.commonTitleBar);
        if (toolbar != null) {
            toolbar.setTitle(barTitle);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    active_back(v);
                }
            });
        }

        if(cs!=null){
            // The centre title is set and tinted white only when barTitle is non-empty; the back
            // arrow is always tinted white.
            if(StringUtils2.isNotEmpty(barTitle)) {
                if (cs.getCenterTextView() != null) {
                    cs.getCenterTextView().setText(barTitle);
                    cs.getCenterTextView().setTextColor(AppConfig.app.getResources().getColor(R.color.white));
                }
            }
            if (cs.getLeftImageButton() != null) {
                cs.getLeftImageButton().setImageResource(R.drawable.mdi_arrow_left);
                cs.getLeftImageButton().setImageTintList(ColorStateList.valueOf(AppConfig.app.getResources().getColor(R.color.white)));
            }
        }

        if (!TrStatic.sourceType.equals("23")) {
            return;
        }
        if (("HomeActivity").equals(TrStatic.getSimpleName(activity))) {
            return;
        }




        // Dark mode picks a white back icon on the dark background; light mode picks a dark icon
        // on white. The status bar then gets the matching dark colour.
        if (toolbar != null) {
            // 深色模式
            if (darkMode) {
                toolbar.setNavigationIcon(R.drawable.back_white);
                toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark_dark));
            } else {
                toolbar.setNavigationIcon(R.drawable.icon_black_left_back);
                toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark_dark));
                toolbar.setBackgroundColor(getResources().getColor(R.color.white));
            }
            if (darkMode) {
                final ImmersionBar imb = ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.colorPrimaryDark_dark);
                imb.init();
            } else {

                final ImmersionBar imb = ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.colorPrimaryDark);
                imb.init();
            }
        }

    }


    /**
     * Looks the view up through the superclass implementation.
     *
     * @param id
     * @param <T>
     * @return
     */
    protected <T extends View> T findViewCompat(int id) {
        return super.findViewById(id);
    }


    /**
     * Appends the screen's fun, queryCunMId and queryUuid. String concatenation turns a null field
     * into the literal text "null", so a screen opened without those extras sends queryUuid=null.
     */
    public RequestParams buildRequestParams(String url) {
        RequestParams parasm = TrStatic.createRequest(url);
        parasm.addQueryStringParameter("fun", "" + this.funType);
        parasm.addQueryStringParameter("queryCunMId", "" + this.queryCunMId);
        parasm.addQueryStringParameter("queryUuid", "" + queryUuid);


        return parasm;
    }

    /**
     * Called from onStart, onResume and event 100048. With no "createFloatReadTxt" cache value,
     * any existing window is dismissed; with no window, one is created; a window that is hidden is
     * shown again.
     */
    public void updateFloatView() {

        if (!shouldShowReadTip()) {
            return;
        }
        if (TrStatic.getCacheValue("createFloatReadTxt") == null) {
            if (FloatWindow.getView(floatTag) != null) {
                FloatWindow.dismiss(floatTag);
            }
            return;
        }
        if (FloatWindow.getView(floatTag) == null) {
            showFloatReadTxt();
            return;
        }
        // 悬浮窗存在但被隐藏时重新显示
        if (!FloatWindow.getView(floatTag).isShown()) {
            FloatWindow.show(floatTag);
        }

    }


    /**
     * The plain setup path: it initialises the activity and title bar, but not the cover or music
     * service.
     */
    public void setupActivity(AppCompatActivity a1) {
        needLocation = needLocation;

        initActivity(a1);
        initTitleBar();
    }

    /**
     * Shows the consent dialog with two clickable titles inside the text. Each span covers 6
     * characters, the length of each bracketed title. Exit reports status -1 and finishes the
     * screen; accepting reports status 1 and stores a "friendsMessage" draft record with value
     * "ok".
     */
    public void showPrivacyDialog(TrStatic.PhotoCallback photoCallback) {

        final PrivacyDialog privacyDialog = new PrivacyDialog(activity);
        TextView tvPrivacyTips = privacyDialog.findViewById(R.id.tv_privacy_tips);
        TextView tvExit = privacyDialog.findViewById(R.id.btn_exit);
        TextView tvEnter = privacyDialog.findViewById(R.id.btn_enter);

        privacyDialog.show();
        String privacyTip = "欢迎使用" + getResources().getString(R.string.app_name) +
                "！为了保护您的隐私和使用安全，请您务必仔细阅读我们的  《用户协议》  和  《隐私政策》  。在确认充分理解并同意后再开始使用此应用。感谢！";

        int xyStart = privacyTip.indexOf("《用户协议》");
        int aqStart = privacyTip.indexOf("《隐私政策》");

        SpannableString spannableString = new SpannableString(privacyTip);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), xyStart, xyStart + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), aqStart, aqStart + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), xyStart, xyStart + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), aqStart, aqStart + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(activity, JustWebViewActivity.class);
                Bundle b = new Bundle();
                String currentTime = "" + TrStatic.getTimestampSeconds();
                // The link path is "/per/" (or "/pri/" for the privacy policy), then the encoded
                // channel key, then the current time in seconds, with the channel as the c query
                // parameter.
                String xyQuery = "/per/" + ChannelCodec.encode(TrStatic.channelKey) + currentTime + "?c=" + TrStatic.getChannel();
                b.putString("webUrl", TrStatic.baseUrl + xyQuery);
                b.putString("title", "用户协议");
                i.putExtras(b);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, xyStart, xyStart + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(activity, JustWebViewActivity.class);
                Bundle b = new Bundle();
                String currentTime = "" + TrStatic.getTimestampSeconds();
                String xyQuery = "/pri/" + ChannelCodec.encode(TrStatic.channelKey) + currentTime + "?c=" + TrStatic.getChannel();
                b.putString("webUrl", TrStatic.baseUrl + xyQuery);
                b.putString("title", "隐私政策");
                i.putExtras(b);
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, aqStart, aqStart + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        // Highlight colour 0 removes the tap highlight, and LinkMovementMethod is what makes the
        // ClickableSpans respond.
        tvPrivacyTips.setHighlightColor(0);
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTips.setText(spannableString);


        // 对话框宽度为屏幕宽度的80%
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
        // For example, an 1080 px wide display gives an 864 px wide dialog.
        p.width = (int) (d.getWidth() * 0.8);
        privacyDialog.getWindow().setAttributes(p);


        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                if (photoCallback != null) {
                    ApiStatus as = new ApiStatus();
                    as.setStatus(-1);
                    photoCallback.onResult(as);
                }

                BaseActivity.this.finish();
            }
        });


        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoCallback != null) {
                    ApiStatus as = new ApiStatus();
                    as.setStatus(1);
                    photoCallback.onResult(as);
                }
                privacyDialog.dismiss();
                AppConfig.cacheDao.save(new PublishDraftRequest("friendsMessage", "ok"));
            }
        });
    }

    /**
     * needLocation also decides whether the cover and music service are set up here and whether
     * onStart binds the player service.
     */
    public void setupWithCover(AppCompatActivity a1, boolean needLocation) {
        this.needLocation = needLocation;
        initActivity(a1);
        this.initTitleBar();
        if (needLocation) {
            this.initCoverAndService();
        }
        if (!popupShown) {
            if (activityName.indexOf(("HomeActivity")) > -1) {
                TrStatic.showToast("你需要startDog");
            }
        }
    }

    public void storeSetting(String content) {
        SettingsUtil.save(content);
    }


    // 500ms 内重复启动同一个界面时拦截
    protected boolean shouldStartActivity(Intent intent) {
        // Tracks only the most recent target. A second start of the same class or action within
        // 500 ms is blocked. The record is refreshed even when blocked, so rapid repeated taps
        // keep extending the window. An intent with neither a component nor an action is always
        // allowed and does not update the record.
        ComponentName componentName = intent.getComponent();
        String name;
        if (componentName != null) {
            name = intent.getComponent().getClassName();
        } else {
            if (intent.getAction() == null) {
                return true;
            } else {
                name = intent.getAction();
            }
        }


        boolean allowed = !(name.equals(lastClassName)
                && lastStartTime >= SystemClock.uptimeMillis() - 500);
        lastClassName = name;
        lastStartTime = SystemClock.uptimeMillis();
        return allowed;


    }


    public void startDownload(DownFile dF) {
        // The service intent comes from AppConfig.app.smsHelper and carries the download URL, the
        // current mediaId and the serialised DownFile.
        downloadIntent = createFolderIntent();

        Bundle bundle = new Bundle();
        bundle.putString("downUrl", dF.getUrl());
        bundle.putString("mId", mediaId);
        bundle.putSerializable("downFile", dF);
        downloadIntent.putExtras(bundle);

        TrStatic.startServiceCompat(downloadIntent);
    }


    /** Binds the player screen to the music service that is already playing (see bindPlayerService). */
    public void initPlayer() {
        bindPlayerService();
    }

    /**
     * Any existing binding is released first, so the single musicConnection is never bound twice.
     * The service is started before binding, and so it is not stopped when the screen unbinds. If
     * initCoverAndService has not run, musicConnection is null and the service is only started.
     */
    public void bindPlayerService() {
        if (musicService != null) {
            unbindService(musicConnection);
        }

        serviceIntent = createServiceIntent();
        Bundle bundle = new Bundle();

        serviceIntent.putExtras(bundle);
        TrStatic.startMusicService(serviceIntent);


        if (musicConnection != null) {
            bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The popup opens at once with the previously loaded folderBeans, and loadFolderList then
     * replaces them asynchronously; the same list is the baseline that onSubmit compares against.
     */
    public void showFolderPopup(SuperBean bean) {


        currentBean = bean;

        folderPopup = new FolderPopup(activity, currentBean);
        folderPopup.setCommonListener(new FolderPopup.CommonListener() {
            @Override
            public void onItemChecked(SuperBean superBean, int position) {
                String t = superBean.getName();
                t.equals("人工客服");
                t.equals("加入QQ群");
            }

            @Override
            public void onSubmit(List<SuperBean> superBeans) {

                // An unchanged selection, compared as JSON, only closes the popup without a
                // request.
                if (TrStatic.jsonEquals(superBeans, folderBeans)) {
                    folderPopup.dismiss();
                    return;
                }

                String timeString = "";
                // Joins the ids of checked folders with a trailing comma; for example, checked
                // folders "a" and "b" give "a,b,".
                for (int ix = 0; ix < superBeans.size(); ix++) {
                    if (superBeans.get(ix).getChecked() == 1) {
                        timeString += superBeans.get(ix).getmId() + ",";
                    }
                }


                String urlString = TrStatic.baseUrl + "/insertFolderRelation";
                RequestParams rp = TrStatic.createRequest(urlString);
                rp.addQueryStringParameter("mIdListStr", timeString);
                rp.addQueryStringParameter("song_mId", currentBean.getmId());
                rp.addQueryStringParameter("fun", "" + currentBean.getFun());
                rp.addQueryStringParameter("detailType", "" + currentBean.getDetailType());
                TrStatic.requestGet(rp, new TrStatic.HttpCallback() {
                    @Override
                    public void onSuccess(String result, int type) {
                        ResultBean<SuperBean> rs = JsonParser.parseList(result, SuperBean.class);

                        // The popup closes only on success; on error it stays open with a failure
                        // toast.
                        folderPopup.dismiss();
                        TrStatic.showToast("添加成功");


                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        TrStatic.showToast("添加失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        });


        folderPopup.setSuperBeanList(folderBeans);
        folderPopup.setTitle(currentBean.getTitle());

        new XPopup.Builder(activity).asCustom(folderPopup).show();

        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadFolderList();
            }
        }, 0L);
    }


    public Intent createFolderIntent() {
        return AppConfig.app.smsHelper.createIntent(activity);
    }


    /**
     * All three helpers delegate to AppConfig.app.smsHelper, which must be set before they are
     * used.
     */
    public BaseMusicService getMusicService(IBinder service) {
        return (BaseMusicService) AppConfig.app.smsHelper.getService(service);
    }

    public Intent createServiceIntent() {
        return AppConfig.app.smsHelper.getMusicServiceIntent(activity);
    }

    /**
     * Restarts the music service with a new album request. pagePosition must be non-null, because
     * putInt unboxes it.
     */
    public void playAlbum(String mId, int currentPage, String extraColumn, String musicType, String pageUrl, Integer pagePosition) {


        if (musicService != null) {
            try {
                // Android throws IllegalArgumentException when the connection is not registered;
                // in that case the service is stopped and a toast is shown, but the new start
                // below still proceeds.
                unbindService(musicConnection);
            } catch (IllegalArgumentException ex) {
                stopPlaybackService();
                TrStatic.showToast("后台播放错误");
            }
        }

        serviceIntent = createServiceIntent();
        Bundle bundle = new Bundle();
        bundle.putString("albumId", mId);
        bundle.putInt("page", currentPage);
        bundle.putString("name", musicType);
        bundle.putString("listUrl", pageUrl);
        bundle.putInt("index", pagePosition);
        serviceIntent.putExtras(bundle);
        TrStatic.startMusicService(serviceIntent);
        if (musicConnection != null) {
            bindService(serviceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Called when the location permissions are already held. It builds a fresh client and starts
     * it, and any failure is only printed.
     */
    public void onLocationGranted() {
        TrStatic.postEvent(100231);
        if (AppConfig.debug) {
            TrStatic.showToast("盛情成功了");
        }
        try {
            this.startLocation();
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onBackgroundLocationGranted() {
        TrStatic.postEvent(1002311);
        if (AppConfig.debug) {
            TrStatic.showToast("请在子Activity实现这个方法canBackgroundLocationCallBack");
        }
    }

    public void onStorageGranted() {
        TrStatic.postEvent(10023);
        AppConfig.debug.booleanValue();


    }

    /**
     * onPermissionsCleared runs for every denial. The settings dialog appears only when a
     * permission is permanently denied, the request code is not 1004 and
     * AppConfig.showPermissionSettings is set; request code 2 gets the storage wording.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        onPermissionsCleared();
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String defDesc = "没有该权限，此应用程序可能无法正常工作。打开应用设置屏幕以修改应用权限";
            if (requestCode == 2) {
                defDesc = "选择图片和视频需要打开读取本地存储的权限，否则无法读取";
            }

            if (requestCode != 1004 && AppConfig.showPermissionSettings) {
                new AppSettingsDialog.Builder(this)
                        .setRationale(defDesc).setTitle("必需权限")
                        .build().show();
            }
        }
    }

    public void stopPlaybackService(){
        stopService(serviceIntent);
    }

    public void active_back(View v) {
        finish();
    }

    /**
     * Tries the fixed port 9221 first. If that start fails, it starts on port 0 and records the
     * port the system actually assigned. If both fail, AppConfig.app.localPort keeps its previous
     * value.
     */
    public void restartLocalServer() {

        Logger.log("新的服务启动了一次服务");
        if (localServer != null) {
            localServer.stop();
        }
        localServer = new LocalHttpServer(9221);
        try {
            localServer.start();
            AppConfig.app.localPort = 9221;
            Logger.log("新的服务地址是旧的---" + AppConfig.app.localPort);
        } catch (IOException e0) {
            // 端口被占用时改用系统分配的端口
            localServer = new LocalHttpServer(0);
            try {
                localServer.start();
                AppConfig.app.localPort = localServer.getListeningPort();
                Logger.log("新的服务地址是---" + AppConfig.app.localPort);
            } catch (IOException e) {
                Logger.log("新的服务启动失败" + AppConfig.app.localPort);
                e.printStackTrace();
            }
            e0.printStackTrace();
        }
        Logger.log("新的服务地址是11---" + localServer.getListeningPort());

    }

    /**
     * The launch, home and web view screens are exempt. On any other screen the app restarts when
     * the app bridge reports that the home screen is not running.
     */
    public void restartIfNeeded() {
        // Screens whose names match an entry in this list are exempt; a match on any entry sets
        // the flag.
        List<String> activityNames = new ArrayList<>();
        activityNames.add("HomeActivity");
        activityNames.add("BeginActivity");
        activityNames.add("SplashActivityBaidu");
        activityNames.add("SplashActivityTengxun");
        activityNames.add("SplashActivityTouTiao");


        activityNames.add("JustWebViewActivity");
        activityNames.add("NormalWebViewActivity");
        boolean pass_canshu = false;
        for (int pa = 0; pa < activityNames.size(); pa++) {

            if (activityNames.get(pa).equals(activityName)) {

                pass_canshu = true;
            }
        }
        if (pass_canshu == false) {
            if (AppConfig.app.smsHelper == null) {
                TrStatic.showToast("需要实例化baseMethod");
            } else {
                boolean canrun = AppConfig.app.smsHelper.isHomeActive();
                if (canrun == false) {
                    TrStatic.showDebugToast("重启了");
                    ActionRouter.restartApp(null);

                }
            }

        }
    }

    /**
     * Marker only: subclasses implementing it get an ActivityHelper in initActivity and
     * onPostCreate.
     */
    public interface CapabilityMarker {
    }

    @AfterPermissionGranted(1003)
    public boolean canUpload() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Each can... method follows one pattern: when the permissions are held it runs the
        // matching hook and returns true. Otherwise it requests them and returns false, and after
        // a grant EasyPermissions calls the method again through its @AfterPermissionGranted code.
        if (EasyPermissions.hasPermissions(this, perms)) {
            onUploadGranted();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要读写本地权限", 1003, perms);
            return false;
        }
    }

    /**
     * Replaces any previous client, but only configures it; the caller must call startLocation on
     * locationClient. The listener stops updates after the first fix and posts event 10027 with
     * latitude and longitude as strings plus the adcode.
     */
    public void startLocation() throws Exception {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        locationClient = new AMapLocationClient(activity);
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                locationClient.stopLocation();
                double la = location.getLatitude();
                double lo = location.getLongitude();
                SuperBean sb = new SuperBean();
                sb.setLat(la + "");
                sb.setLng(lo + "");
                sb.setAdcode(location.getAdCode());
                postEvent(10027, sb);
            }
        };

        locationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A 10 second interval applies only until the first fix, since the listener stops the
        // client then.
        mLocationOption.setInterval(1000 * 10);
        mLocationOption.isOnceLocation();
        locationClient.setLocationOption(mLocationOption);
    }

    @AfterPermissionGranted(1006)
    public boolean canLocation() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            onLocationGranted();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要获得定位信息", 1006, perms);
            return false;
        }
    }

    @AfterPermissionGranted(1005)
    public boolean canCamera() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        // The value cached under "Cache1001" travels with event 10021 to whichever subscriber
        // opens the camera.
        String needCameraCatString = TrStatic.getCacheValue("Cache1001");
        if (EasyPermissions.hasPermissions(this, perms)) {
            postEvent(10021, needCameraCatString);

            return true;
        } else {
            String[] permissions = perms;
            EasyPermissions.requestPermissions(this, "拍照需要必要的权限", 1005, permissions);
            return false;
        }
    }
    @AfterPermissionGranted(1004)
    public boolean canAd() {
        String[] perms = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Because onRequestPermissionsResult does not forward code 1004 to EasyPermissions, this
        // method is not re-run after the user grants, and denial does not reach
        // onPermissionsDenied.
        if (EasyPermissions.hasPermissions(this, perms)) {
            onStorageGranted();
            return true;
        } else {
            String[] permissions = perms;
            EasyPermissions.requestPermissions(this, "运行需要的权限哦", 1004, permissions);
            return false;
        }
    }


    @AfterPermissionGranted(1003)
    public boolean canDownLoad() {
        String[] perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            onStorageGranted();
            return true;
        } else {
            String[] permissions = perms;
            EasyPermissions.requestPermissions(this, "下载需要读写本地权限", 1003, permissions);
            return false;
        }
    }


    @AfterPermissionGranted(1007)
    public boolean canBackgroundLocation() {
        String[] perms = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            onBackgroundLocationGranted();
            return true;
        } else {
            EasyPermissions.requestPermissions(this, "需要获得后台定位信息", 1007, perms);
            return false;
        }

    }


    /**
     * Subclasses that override this should call super, or read-aloud playback from message 121212
     * and toast message 10002 stop working.
     */
    public void handleMessage2(Message msg) {
        if (msg.what == 10002) {
            TrStatic.showToast(msg.obj + "");
        }
        if (msg.what == 121212) {

            playPlaylist(msg.obj.toString());
        }
    }

    /**
     * Re-parses the name from context, so this works before activityName is used elsewhere. Only
     * the home screen handles read request 10015, which keeps one screen from starting playback
     * for every open screen. Types 100043, 100044 and 1000441 pause, resume and stop the shared
     * player, and 100048 refreshes the floating window.
     */
    public void handleEvent(EventMessage event) {

        String className = context.toString();
        String activityName = className.substring(className.lastIndexOf(".") + 1, className.indexOf("@"));
        if (event.getType() == 10015 && ("HomeActivity").equals(activityName)) {
            final SuperBean bean = (SuperBean)event.getData();
            // Saving history and starting the probe run off the main thread; the player is started
            // later through uiHandler.
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    saveAndPlayHistory(bean);
                }
            });
        }

        if (event.getType() == 100043) {
            if (player != null) {
                player.pause();
            }
        }

        if (event.getType() == 100044) {
            if (player != null) {
                player.play();
            }
        }

        if (event.getType() == 1000441) {
            if (player != null) {
                player.stop();
            }
        }

        if (event.getType() == 100048) {
            updateFloatView();
        }

    }


    /**
     * floatShown allows one creation per instance. The window belongs to this screen only, sits at
     * the right edge, vertically centred, and can be dragged. Its initial button is taken from
     * AppConfig.app.readState: 100046 shows the play button and 100045 the pause button.
     */
    public void showFloatReadTxt() {

        if (!shouldShowReadTip()) {
            return;
        }


        if (floatShown) return;
        floatShown = true;


        FloatWindow.with(activity).setLayout(R.layout.float_read_txt, new OnInvokeView() {
            @Override
            public void invoke(View view) {
                view.findViewById(R.id.close_read_txt).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrStatic.showToast("关闭了声音");

                        // Closing removes the cache flag as well, so updateFloatView dismisses the
                        // window on other screens too, and event 1000441 stops the player.
                        FloatWindow.dismiss(floatTag);
                        TrStatic.removeCacheValue("createFloatReadTxt");
                        postEvent(1000441);

                    }
                });
                if(AppConfig.app.readState==100046){
                    view.findViewById(R.id.text_play).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.text_pause).setVisibility(View.GONE);
                }

                if(AppConfig.app.readState==100045){
                    view.findViewById(R.id.text_play).setVisibility(View.GONE);
                    view.findViewById(R.id.text_pause).setVisibility(View.VISIBLE);
                }

                view.findViewById(R.id.text_play).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postEvent(100044);


                    }
                });
                view.findViewById(R.id.text_pause).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postEvent(100043);
                    }
                });

            }
        }).setShowPattern(ShowPattern.CURRENT_ACTIVITY).setSidePattern(SidePattern.RESULT_HORIZONTAL).setTag(floatTag).setDragEnable(true).hasEditText(false).setGravity(Gravity.END | Gravity.CENTER_VERTICAL, 0, 0)
                .setMatchParent(false, false).setAnimator(null).registerCallbacks(new OnFloatCallbacks() {
            @Override
            public void touchEvent(View view, MotionEvent motionEvent) {

            }

            @Override
            public void drag(View view, MotionEvent motionEvent) {

            }

            @Override
            public void dragEnd(View view) {

            }

            @Override
            public void hide(View view) {

            }

            @Override
            public void dismiss() {
            }

            @Override
            public void createdResult(boolean show, String a_name, View view) {

            }

            @Override
            public void show(View view) {
            }
        }).show();
    }

    /**
     * Requires initActivity to have created loadingPopup.
     */
    public void dismissLoading() {
        loadingPopup.dismiss();
    }

    public void goback(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The share SDK must see results first to complete its own flows; the superclass then
        // dispatches them to fragments.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // Clearing the flag and queued messages first stops pending uiHandler work, such as a
        // 121212 playback start, from running on a destroyed screen.
        activityAlive = false;
        uiHandler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        // Stops the local server only when this instance started one, which happens on the home
        // screen.
        if (localServer != null) {
            localServer.stop();
        }
        // Unbinds only when a service actually connected; a connection that never completed is
        // left alone.
        if (musicService != null && musicConnection != null) {
            unbindService(musicConnection);
        }

        if (useEventBus) {
            EventBus.getDefault().unregister(this);
        }
        if (ActivityManager.getInstance() != null) {
            ActivityManager.getInstance().removeActivity(this);
        }
        String className = TrStatic.getSimpleName(activity);
        // Leaving the home screen pauses read-aloud playback through event 100043.
        if (("HomeActivity").equals(className)) {
            // 首页退出时暂停朗读
            postEvent(100043);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (this instanceof BaseActivity.CapabilityMarker) {
            helper.onPostCreate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1004 skips EasyPermissions, so no callbacks or annotated re-runs happen for it; the
        // no-argument onPermissionsGranted hook below runs after every result, granted or not.
        if (requestCode != 1004) {
            try {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        onPermissionsGranted();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (AppConfig.debug) {
            TrStatic.showToast("---如果checkPerm方法，没有注解AfterPermissionGranted，也可以在这里调用该方法");
        }
    }


    @Override
    protected void onResume() {
        // When the service already has a playlist, the current track is re-read and the cover
        // refreshed on return. restartIfNeeded and updateFloatView run before super.onResume.
        if (musicService != null) {

            if (musicService.playList != null && musicService.playList.size() > 0) {
                currentTrack = musicService.getCurrentTrack();
                sendMessage(2);
            }
        }
        restartIfNeeded();
        updateFloatView();
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Binding on start depends on needLocation, so only screens set up through setupWithCover
        // with that flag reconnect to the player service.
        if (needLocation && PermissionUtils.check(this, TrStatic.musicServiceAction)) {
            bindPlayerService();
        }
        updateFloatView();
        super.onStart();
    }

    /**
     * A null txt leaves the text untouched, but the view is still returned; a missing id gives a
     * null result.
     */
    public TextView setTextById(int id, String txt) {

        TextView tv = findViewById(id);
        if (txt != null) {
            tv.setText(txt);
        }
        return tv;
    }

    public ImageView findImageView(int id) {
        return findViewById(id);
    }

    public TextView findTextView(int id) {
        return findViewById(id);
    }

    public SuperTextView findSuperTextView(int id) {
        return findViewById(id);
    }

    public LinearLayout findLinearLayout(int id) {
        return (LinearLayout) super.findViewById(id);
    }

    /**
     * Returns 0 both when there are no extras and when the key is absent.
     */
    public int getIntExtraValue(String name) {
        if (extras == null) {
            return 0;
        }
        return extras.getInt(name);
    }

    /**
     * Returns null both when there are no extras and when the key is absent.
     */
    public String getStringExtraValue(final String name) {
        if (extras == null) {
            return null;
        }
        return extras.getString(name);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoticeVoteEvent(NoticeVoteEvent eventMessage) {
        if (!isFinishing()) {
            throw null;
        }
    }

    /**
     * Hooks with empty bodies for subclasses: onPlayerState is called on each track change with
     * the service's play state, onPermissionsGranted() after every permission result, and
     * onPermissionsCleared before any denial handling.
     */
    public void onPlayerState(Context context, int state) {

    }
    public void reStartPlay() {

    }

    public void onPermissionsGranted(){

    }

    /**
     * Reached from canUpload once write storage is held; the base version only shows a debug
     * toast.
     */
    public void onUploadGranted(){
        if (AppConfig.debug) {
            TrStatic.showToast("请在子Activity实现这个方法");
        }
    }


    public void onPermissionsCleared(){

    }


    /**
     * Uses the default posting thread mode, so it runs on whichever thread posted the event. Types
     * 100045 and 100046 switch the floating window between its pause and play buttons and store
     * the state app-wide, so windows created later on other screens start in the same state; all
     * types then go to handleEvent.
     */
    @Subscribe
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage.getType() == 100045) {

            View contentView = FloatWindow.getView(floatTag);
            if (contentView != null) {
                contentView.findViewById(R.id.text_play).setVisibility(View.GONE);
                contentView.findViewById(R.id.text_pause).setVisibility(View.VISIBLE);
            }
            AppConfig.app.readState = 100045;
        }

        if (eventMessage.getType() == 100046) {
            View contentView = FloatWindow.getView(floatTag);
            if (contentView != null) {
                contentView.findViewById(R.id.text_play).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.text_pause).setVisibility(View.GONE);
            }

            AppConfig.app.readState = 100046;

        }
        handleEvent(eventMessage);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity.startActivity routes through this method, so the 500 ms duplicate guard applies
        // to ordinary starts as well.
        if (shouldStartActivity(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Maps a type code to a fragment: 2029 gives PageFragment, 2009 AlbumListFragment, 2010
     * AlbumFragment, 2031 SongSheetFragment and 2011 DetailFragment; any other code gives null.
     */
    public BaseFragment createFragment(int type, Bundle bundle) {
        BaseFragment fragment = 2029 == type ? new PageFragment() : null;
        if (2009 == type) {
            fragment = new AlbumListFragment();
        }
        if (2010 == type) {
            // Type 2010 needs non-null extras and bundle; it passes the "mId" extra as albumMId,
            // or the "albumMId" extra when "mId" is empty.
            if (StringUtils2.isEmpty(extras.getString("mId"))) {
                bundle.putString("albumMId", extras.getString("albumMId"));
            } else {
                bundle.putString("albumMId", extras.getString("mId"));
            }
            fragment = new AlbumFragment();
        }
        // 2031: the song sheets of a category ("category" and "fun" arguments).
        if (2031 == type) {
            fragment = new SongSheetFragment();
        }
        return 2011 == type ? new DetailFragment() : fragment;
    }

    /**
     * Fetches the folders for currentBean and replaces folderBeans with them. Every entry gets the
     * same outline icon in dark grey, and its remote cover is cleared. Errors leave the old list
     * in place.
     */
    public void loadFolderList() {
        RequestParams rp = TrStatic.createRequest(TrStatic.baseUrl + "/getFolderList");
        rp.addQueryStringParameter("fun", "" + currentBean.getFun());
        rp.addQueryStringParameter("queryUuid", TrStatic.getUuid());
        rp.addQueryStringParameter("mId", currentBean.getmId());
        TrStatic.requestGet(rp, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean rs = JsonParser.parseList(result, SuperBean.class);
                folderBeans = rs.getDataList();
                for (int i = 0; i < folderBeans.size(); i++) {
                    folderBeans.get(i).setCoverImgId(R.drawable.mdi_text_box_outline);
                    folderBeans.get(i).setCoverImgColor(R.color.darkgrey);
                    folderBeans.get(i).setCoverImg(null);
                }
                folderPopup.setSuperBeanList(folderBeans);
                if (folderPopup != null) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 0L);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    // 用作悬浮窗的标识
    public String floatTag;
    /**
     * Set once showFloatReadTxt has created this instance's window, which prevents a second
     * creation.
     */
    public boolean floatShown;
    /**
     * Created only for CapabilityMarker subclasses, and null otherwise.
     */
    private ActivityHelper helper;
    /**
     * Set by restartLocalServer and stopped in onDestroy.
     */
    LocalHttpServer localServer;



}
