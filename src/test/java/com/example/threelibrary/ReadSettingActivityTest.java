package com.example.threelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allen.library.SuperTextView;
import com.belsatra.futuremail.R;
import com.example.threelibrary.login.AccountTest;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The read-aloud mode, from the Mine tab's general settings (route 2029, whose row opens this screen). */
public class ReadSettingActivityTest extends AccountTest {
    final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage e) {
        events.add(e.getCode());
    }

    @Test
    public void chooseTheReadAloudMode() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        com.belsatra.futuremail.user.UserActivity mine = openMine().get();
        mine.findViewById(R.id.user_setting).performClick();
        assertEquals(2029, started(mine).getIntExtra("Frame_Key", 0));
        ReadSettingActivity screen = Robolectric.buildActivity(ReadSettingActivity.class).setup().get();
        assertTrue(((SuperTextView) screen.findViewById(R.id.read_no)).getCbisChecked());
        EventBus.getDefault().register(this);
        screen.findViewById(R.id.read_select).performClick();
        assertEquals("3002", TrStatic.getCacheValue("CacheKey_Read_Type"));
        assertTrue(events.contains(10024));
        waitFor("the saved mode", () -> server.records("readSetting").stream().anyMatch(r -> uuid.equals(r.get("uuid")) && "3002".equals(r.get("readType"))));
        screen = Robolectric.buildActivity(ReadSettingActivity.class).setup().get();
        assertTrue(((SuperTextView) screen.findViewById(R.id.read_select)).getCbisChecked());
        screen.findViewById(R.id.read_no).performClick();
        assertNull(TrStatic.getCacheValue("CacheKey_Read_Type"));
    }
}
