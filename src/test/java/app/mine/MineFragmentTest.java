/*
 * Robolectric tests of the Mine tab that run against the test server from AccountTest. The first
 * sets a signed-in account's profile through a server call, then checks the nickname and avatar
 * shown. It then taps each row and records which screen it starts. The second shares the app by
 * SMS. It then creates a letter, fetches its share card through TrStatic.fetchShareInfo and shares
 * it to the com.tencent.mm package, checking each outgoing Intent.
 */
package app.mine;

import static org.junit.Assert.*;

import android.content.Intent;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.belsatra.baselibrary.model.ShareInfo;
import com.example.threelibrary.login.AccountTest;
import com.example.threelibrary.util.TrStatic;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.time.Duration;

/** The Mine tab: the signed-in account (/newMyinfo), its rows; sharing the app and content (/shareInfo). */
public class MineFragmentTest extends AccountTest {
    @Test
    public void showsTheAccountAndItsRowsOpenTheirScreens() throws Exception {
        // The new account's uuid selects whose profile the following call sets.
        String uuid = signedIn(newPhone()).getUuid();
        call("/userinfo?uuid=" + uuid + "&nickname=%E9%98%BF%E6%98%8E&avatar=apps/futuremail/icon.png");
        UserActivity mine = openMine().get();
        // The test waits for the nickname instead of asserting at once, since it appears only
        // after the screen has opened.
        waitFor("the nickname", () -> "阿明".equals(text(mine, R.id.nickname)));
        // The avatar was stored as a relative path, so the URI kept in the view's tag must end
        // with /file/ followed by that path.
        assertTrue(String.valueOf(mine.findViewById(R.id.avatar).getTag(R.id.imageloader_uri)).endsWith("/file/apps/futuremail/icon.png"));
        int[] rows = {R.id.mine_app_mail, R.id.mine_app_setting, R.id.mine_app_recommond, R.id.user_pri, R.id.user_per, R.id.mine_space, R.id.mine_app_feedback};
        String opened = "";
        for (int row : rows) {
            // Lets a second of main-looper time pass before each tap, so that work posted by the
            // previous tap has run.
            org.robolectric.Shadows.shadowOf(mine.getMainLooper()).idleFor(Duration.ofSeconds(1));
            tap(mine, row);
            // The regex drops everything up to the last dot and keeps a leading space, e.g.
            // ".user.MymailActivity" becomes " MymailActivity".
            opened += started(mine).getComponent().getShortClassName().replaceAll(".*\\.", " ");
        }
        // The expected names follow the order of rows; two of the rows open the same web view
        // screen.
        assertEquals(" MymailActivity SettingActivity EmptyRecommendActivity JustWebViewActivity JustWebViewActivity"
                + " ForFrameActivity UniWebViewActivity", opened);
    }

    @Test
    public void shareTheAppBySmsAndALetterToWeChat() throws Exception {
        UserActivity mine = openMine().get();
        tap(mine, R.id.mine_app_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.ic_SMS).performClick();
        Intent sent = started(mine);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The SMS body must start with the app's name and end with the /downapp link.
        assertTrue(sent.getStringExtra("sms_body").matches("未来邮局.*/downapp"));

        call("/insertMail?email=a@mail.example&content=%E7%BB%99%E5%8D%81%E5%B9%B4%E5%90%8E%E7%9A%84%E6%88%91");
        ShareInfo letter = new ShareInfo();
        // The newest mail record's mId identifies the letter just inserted.
        letter.setmId(server.records("mail").get(server.records("mail").size() - 1).get("mId").toString());
        TrStatic.fetchShareInfo(true, letter, mine);
        // The share card is fetched in the background, so the test waits until the screen holds it
        // before tapping the share target.
        waitFor("the letter's card", () -> mine.shareInfo != null);
        install("com.tencent.mm");
        ShadowDialog.getLatestDialog().findViewById(R.id.ic_weixin).performClick();
        sent = started(mine);
        assertEquals("com.tencent.mm", sent.getPackage());
        // The shared text is the letter's content, a space, and a link ending in /share/ plus the
        // letter's mId.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).matches("给十年后的我 .*/share/" + letter.getmId()));
    }
}
