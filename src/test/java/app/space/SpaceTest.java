package app.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsatra.futuremail.ForFrameActivity;
import com.example.threelibrary.R;

import org.junit.Test;

import app.square.Square;

/** A user's space (frame 2011): profile, category strip, the user's posts; its visitor lists. */
public class SpaceTest extends Square {
    private static ForFrameActivity space(String uuid) {
        Bundle b = new Bundle();
        b.putString("queryUuid", uuid);
        return frame(2011, b);
    }

    /** The text of each strip entry, once they are shown. */
    private static RecyclerView strip(ForFrameActivity screen) throws Exception {
        RecyclerView strip = list(screen, R.id.categoryRecyclerView);
        waitFor("the category strip", () -> strip.getAdapter().getItemCount() == 3);
        return strip;
    }

    @Test
    public void aUsersSpaceShowsProfileStripAndPosts() throws Exception {
        consent();
        String host = register("主人");
        call("/userinfo?uuid=" + host + "&sign=" + enc("天天开心"));
        post(host, "主人的动态", "");
        post(register("路人"), "路人的动态", "");
        login(register("访客"));
        ForFrameActivity screen = space(host);
        TextView nickname = screen.findViewById(R.id.nickname);
        waitFor("the profile", () -> "主人".contentEquals(nickname.getText()));
        assertEquals("签名：天天开心", ((TextView) screen.findViewById(R.id.signature)).getText().toString());
        assertTrue(texts(items(strip(screen)).get(0)).contains("1|动态|"));
        RecyclerView posts = list(screen, R.id.recyclerView);
        waitFor("the user's posts", () -> posts.getAdapter().getItemCount() == 1);
        assertTrue(texts(items(posts).get(0)).contains("主人的动态"));
    }

    @Test
    public void visitorsOfMySpaceAndTheSpacesIVisited() throws Exception {
        consent();
        String host = register("被访者");
        String guest = register("来访者");
        login(guest);
        space(host);
        waitFor("my visit", () -> server.records("visit").stream().anyMatch(v -> guest.equals(v.get("uuid"))));

        login(host);
        ForFrameActivity mine = space(host);
        View visitors = items(strip(mine)).get(1);
        assertTrue(texts(visitors).contains("1|访客|"));
        visitors.performClick();
        ForFrameActivity tabs = startNext(mine, ForFrameActivity.class).get();
        RecyclerView list = list(tabs, R.id.recyclerView);
        waitFor("my visitor", () -> list.getAdapter().getItemCount() > 1 && texts(items(list).get(1)).contains("来访者"));
        assertTrue(texts(items(list).get(0)).contains("1|"));
        items(list).get(1).findViewById(R.id.guanzhu).performClick();
        waitFor("the follow", () -> server.records("follow").stream().anyMatch(f -> host.equals(f.get("uuid")) && guest.equals(f.get("friendUuid"))));

        login(guest);
        ForFrameActivity mineToo = frame(2013, new Bundle());
        ((ViewPager) mineToo.findViewById(R.id.fragment_tabmain_viewPager)).setCurrentItem(1);
        waitFor("the space I visited", () -> texts(mineToo.getWindow().getDecorView()).contains("被访者"));
    }
}
