package com.example.threelibrary.Music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belsatra.futuremail.AppTest;
import com.belsatra.futuremail.service.MusicService;
import com.example.threelibrary.service.DownAriaService;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonParser;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The music tests' base: consent given, the server's tones playable (3 s each), the music and download
 * services running as Android runs them (a start reaches onStartCommand, a bind gets the service's
 * binder), a user who logs in.
 */
public abstract class MusicAppTest extends AppTest {
    protected MusicService music;
    protected DownAriaService downloads;

    @Before
    public void playableTones() {
        consent();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 10));
        Application app = RuntimeEnvironment.getApplication();
        music = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), music.onBind(null));
        downloads = Robolectric.buildService(DownAriaService.class).create().get();
    }

    /** Hands the service starts that the screens asked for to the services. */
    protected void startServices() {
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MusicService.class.getName().equals(start.getComponent().getClassName())) {
                music.onStartCommand(start, 0, 1);
            } else if (DownAriaService.class.getName().equals(start.getComponent().getClassName())) {
                downloads.onStartCommand(start, 0, 1);
            }
        }
    }

    /** waitFor, with the services started meanwhile. */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            startServices();
            return condition.call();
        });
    }

    /** Registers a new account with the server and stores it as LoginActivity does after a login. */
    protected static UserInfo login() throws Exception {
        String tel = "139" + (10000000 + (long) (Math.random() * 89999999));
        ResultBean<UserInfo> answer = JsonParser.parseResult(call("/userinfo?tel=" + tel + "&password=pw123456"), UserInfo.class);
        CacheStore.putObject(RuntimeEnvironment.getApplication(), "userinfo", answer.getData());
        return answer.getData();
    }

    /** The mId of the catalogue's song sheet of that name (category 热门). */
    protected static String sheet(String name) throws Exception {
        for (SuperBean s : JsonParser.parseList(call("/getFolderList?category=%E7%83%AD%E9%97%A8&page=1"), SuperBean.class).getDataList()) {
            if (name.equals(s.getName())) {
                return s.getmId();
            }
        }
        throw new AssertionError("no sheet " + name);
    }
}
