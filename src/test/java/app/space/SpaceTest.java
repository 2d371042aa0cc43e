/*
 * Covers a user's space screen (frame 2011) and its visitors. The first test seeds a host with a
 * signature and a post, plus a second user's post, then, signed in as a third account, checks the
 * profile, the strip's first entry and that only the host's one post is listed. The second test
 * records a visit by opening the host's space as the guest, then, signed in as the host, follows
 * the guest from the visitor list, and finally, signed in as the guest, finds the host on the
 * second page of frame 2013.
 */
package app.space;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;

import org.junit.Test;

import app.square.Square;

/** A user's space (2011): profile, strip, posts; its visitors. */
public class SpaceTest extends Square {
    @Test
    public void aUsersSpaceShowsProfileStripAndPosts() throws Exception {
        consent();
        String host = register("主人");
        // Sets the signature on the server so the profile reads "签名：开心".
        call("/userinfo?uuid=" + host + "&sign=" + enc("开心"));
        post(host, "主人帖", "");
        // A post by someone else, so the count of 1 below proves the space lists the host's posts
        // only.
        post(register("路人"), "路人帖", "");
        login(register("访客"));
        ForFrameActivity screen = frame(2011, args("queryUuid", host));
        waitFor("the profile", () -> "签名：开心".contentEquals(((TextView) screen.findViewById(R.id.signature)).getText()));
        assertEquals("主人", ((TextView) screen.findViewById(R.id.nickname)).getText().toString());
        // texts() joins visible TextViews with '|', so "1|动态|" means a count of 1 followed by the
        // label.
        shows(screen.findViewById(R.id.categoryRecyclerView), 0, "1|动态|");
        RecyclerView posts = shows(screen.findViewById(R.id.recyclerView), 0, "主人帖");
        assertEquals(1, posts.getAdapter().getItemCount());
    }

    @Test
    public void visitorsOfMySpaceAndTheSpacesIVisited() throws Exception {
        consent();
        String host = register("被访者");
        String guest = register("来访者");
        login(guest);
        frame(2011, args("queryUuid", host));
        // Merely opening someone's space is expected to leave a visit record on the server.
        waitFor("my visit", () -> server.records("visit").stream().anyMatch(v -> guest.equals(v.get("uuid"))));

        login(host);
        ForFrameActivity mine = frame(2011, args("queryUuid", host));
        // Row 1 of the strip is the visitor entry; tapping it opens a new screen with the visitor
        // tabs.
        items(shows(mine.findViewById(R.id.categoryRecyclerView), 1, "1|访客|")).get(1).performClick();
        ForFrameActivity tabs = startNext(mine, ForFrameActivity.class).get();
        // The inner call waits for row 1 to name the guest, the outer one for row 0 to start with
        // "1|"; both return the same list.
        RecyclerView list = shows(shows(tabs.findViewById(R.id.recyclerView), 1, "来访者"), 0, "1|");
        items(list).get(1).findViewById(R.id.guanzhu).performClick();
        // The follow record must run from the host (uuid) to the guest (friendUuid).
        waitFor("the follow", () -> server.records("follow").stream().anyMatch(f -> host.equals(f.get("uuid")) && guest.equals(f.get("friendUuid"))));

        login(guest);
        ForFrameActivity visited = frame(2013, new Bundle());
        ((ViewPager) visited.findViewById(R.id.fragment_tabmain_viewPager)).setCurrentItem(1);
        waitFor("the space I visited", () -> texts(visited.getWindow().getDecorView()).contains("被访者"));
    }
}
