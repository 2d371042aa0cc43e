package app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.example.threelibrary.login.AccountTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab: the signed-in account (/newMyinfo), its rows, sharing the app. */
public class MineFragmentTest extends AccountTest {
    @Test
    public void showsTheAccountAndItsRowsOpenTheirScreens() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        call("/userinfo?uuid=" + uuid + "&nickname=%E9%98%BF%E6%98%8E&avatar=apps/futuremail/icon.png");
        UserActivity mine = openMine().get();
        assertEquals(View.GONE, mine.findViewById(R.id.unlogin).getVisibility());
        waitFor("the nickname", () -> "阿明".equals(text(mine, R.id.nickname)));
        assertTrue(String.valueOf(mine.findViewById(R.id.avatar).getTag(R.id.imageloader_uri)).endsWith("/files/apps/futuremail/icon.png"));
        Object[][] rows = {{R.id.mine_app_mail, "user.mymail.MymailActivity"}, {R.id.mine_app_setting, "login.SettingActivity"},
                {R.id.mine_app_recommond, "EmptyRecommendActivity"}, {R.id.user_pri, "JustWebViewActivity"},
                {R.id.user_per, "JustWebViewActivity"}, {R.id.mine_space, "ForFrameActivity"}, {R.id.mine_app_feedback, "UniWebViewActivity"}};
        for (Object[] row : rows) {
            shadowOf(mine.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            mine.findViewById((Integer) row[0]).performClick();
            Intent next = started(mine);
            assertTrue(row[1] + " " + next, next.getComponent().getClassName().endsWith((String) row[1]));
            if (row[1].equals("ForFrameActivity")) {
                assertEquals(2011, next.getIntExtra("Frame_Key", 0));
                assertEquals(uuid, next.getStringExtra("queryUuid"));
            }
            if (row[1].equals("JustWebViewActivity")) {
                assertTrue(next.getStringExtra("webUrl").contains(row[0].equals(R.id.user_pri) ? "/pri/" : "/per/"));
            }
        }
    }

    @Test
    public void shareTheAppBySms() throws Exception {
        UserActivity mine = openMine().get();
        mine.findViewById(R.id.mine_app_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ic_SMS).performClick();
        Intent sms = started(mine);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("未来邮局") && sms.getStringExtra("sms_body").contains("/downapp"));
    }
}
