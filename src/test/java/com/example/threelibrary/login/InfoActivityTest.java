/*
 * Edits the profile end to end. The test signs in, opens InfoActivity from the Mine avatar, and
 * sets the nickname, sex and birthday. It then feeds the picker a file as the new avatar and,
 * after saving, checks both the cached user and the server account.
 */
package com.example.threelibrary.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.widget.Spinner;

import com.belsatra.futuremail.R;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

/** Editing the profile from the Mine tab's avatar: nickname, sex, birthday and a new avatar. */
public class InfoActivityTest extends AccountTest {
    @Test
    public void editNicknameSexBirthdayAndAvatar() throws Exception {
        String uuid = signedIn(newPhone()).getUuid();
        var mine = openMine().get();
        tap(mine, R.id.avatar);
        var info = startNext(mine, InfoActivity.class).get();
        type(info, R.id.nickname, "新名字");
        ((Spinner) info.findViewById(R.id.sp)).setSelection(1);
        tap(info, R.id.daySelect);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 is June and the field shows 1995-6-18,
        // unpadded.
        date.updateDate(1995, 5, 18);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the birthday", () -> "1995-6-18".equals(text(info, R.id.daySelect)));

        shadowOf(info.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the picker ignores taps in its first 600 ms
        // Clears earlier starts so that the next started-for-result intent is the picker's.
        shadowOf(info).clearNextStartedActivities();
        tap(info, R.id.header);
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        assertTrue(picker.getComponent().getClassName().endsWith("PictureSelectorSupporterActivity"));
        File photo = File.createTempFile("avatar", ".png");
        // A tiny file with PNG header bytes is enough to stand as the chosen photo.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // Hands the picker's result straight back, with the chosen media under extra_result_media.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra_result_media", new ArrayList<>(List.of(media))));
        // The header's image-loader tag holds the uri of the shown image, and the wait ends once
        // it contains /h/.
        waitFor("the new avatar shown", () -> String.valueOf(info.findViewById(R.id.header).getTag(R.id.imageloader_uri)).contains("/h/"));
        tap(info, R.id.send);
        waitFor("the saved profile", () -> "新名字".equals(cachedUser().getNickname()) && info.isFinishing());
        Map<String, Object> acc = account("uuid", uuid);
        // Spinner position 1 is saved as sex 1.
        assertEquals("1 1995-6-18", acc.get("sex") + " " + acc.get("birthday"));
        // The avatar key saved on the account must match one of the uploads.
        assertTrue(server.records("upload").stream().anyMatch(u -> u.get("key").equals(acc.get("avatar"))));
    }
}
