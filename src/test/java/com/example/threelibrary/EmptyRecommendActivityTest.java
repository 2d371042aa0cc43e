package com.example.threelibrary;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsatra.futuremail.R;
import com.belsatra.futuremail.user.UserActivity;
import com.example.threelibrary.login.AccountTest;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;

/** The members recommended from the Mine tab (/myCunMinList), and a member's space. */
public class EmptyRecommendActivityTest extends AccountTest {
    @Test
    public void browseMembersThenOpenOnesSpace() throws Exception {
        signedIn(newPhone());
        String other = signedIn(newPhone()).getUuid();
        signedIn(newPhone());
        UserActivity mine = openMine().get();
        mine.findViewById(R.id.mine_app_recommond).performClick();
        EmptyRecommendActivity list = startNext(mine, EmptyRecommendActivity.class).get();
        ((RefreshLayout) list.findViewById(R.id.refreshLayout)).autoRefresh();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        waitFor("the members", () -> rv.getAdapter().getItemCount() > 1 && rv.getChildCount() > 1);
        assertEquals("用户" + server.records("account").stream().filter(a -> other.equals(a.get("uuid")))
                .findFirst().get().get("tel").toString().substring(7), ((TextView) rv.getChildAt(0).findViewById(R.id.item_title)).getText());
        rv.getChildAt(0).findViewById(R.id.parent).performClick();
        Intent space = started(mine);
        assertEquals(2011, space.getIntExtra("Frame_Key", 0));
        assertEquals(other, space.getStringExtra("queryUuid"));
    }
}
