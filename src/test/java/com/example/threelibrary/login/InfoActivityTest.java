package com.example.threelibrary.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.belsatra.futuremail.R;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** Editing the profile from the Mine tab's avatar: nickname, sex, birthday and a new avatar. */
public class InfoActivityTest extends AccountTest {
    @Test
    public void editNicknameSexBirthdayAndAvatar() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        com.belsatra.futuremail.user.UserActivity mine = openMine().get();
        mine.findViewById(R.id.avatar).performClick();
        InfoActivity info = startNext(mine, InfoActivity.class).get();
        waitFor("the upload token", () -> server.requests().contains("/qiniuToken"));
        type(info, R.id.nickname, "新名字");
        ((Spinner) info.findViewById(R.id.sp)).setSelection(1);
        info.findViewById(R.id.daySelect).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1995, 5, 18);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the birthday", () -> "1995-6-18".equals(text(info, R.id.daySelect)));

        shadowOf(info.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the picker ignores taps in its first 600 ms
        shadowOf(info).clearNextStartedActivities();
        info.findViewById(R.id.header).performClick();
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorSupporterActivity.class.getName(), picker.getComponent().getClassName());
        File photo = File.createTempFile("avatar", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_media", picked));
        waitFor("the new avatar shown", () -> String.valueOf(info.findViewById(R.id.header).getTag(R.id.imageloader_uri)).contains("/h/"));
        info.findViewById(R.id.send).performClick();
        waitFor("the saved profile", () -> "新名字".equals(cachedUser().getNickname()));
        Map<String, Object> acc = server.records("account").stream().filter(a -> uuid.equals(a.get("uuid"))).findFirst().get();
        assertEquals(1, acc.get("sex"));
        assertEquals("1995-6-18", acc.get("birthday"));
        String avatar = (String) acc.get("avatar");
        assertTrue(avatar, avatar.contains("/h/"));
        assertTrue(server.records("upload").stream().anyMatch(u -> avatar.equals(u.get("key"))));
        assertTrue(info.isFinishing());
    }
}
