/*
 * Fills the send form that follows the editor, then checks both the server's "mail" record and the
 * screen's refusals. A letter is written through form(), and each tap goes through click() so
 * posted work runs before the next assertion. "held", the record count taken before submitting,
 * locates the new record. The radio buttons, the public box and the paper box map to send_time,
 * open and paper. A custom date must be at least a day ahead, and a missing address gets a toast
 * while a malformed one gets a dialog, neither reaching the server.
 */
package com.belsatra.futuremail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsatra.futuremail.circle.PublishCircleActivity;
import com.example.threelibrary.login.ChooseLoginActivity;
import com.example.threelibrary.model.MailBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.TrStatic;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import search.SearchResultsTest;

import java.util.Calendar;
import java.util.Map;

/** Sending a letter: delivery time, recipient, public or private, paper letter; the checks on the form. */
public class SubmitActivityTest extends LettersTest {

    /** Writes the letter on the home screen's editor and goes on to the form. */
    private static SubmitActivity form(String letter) throws Exception {
        PublishCircleActivity editor = tap(openHome(), R.id.write, PublishCircleActivity.class);
        type(editor.findViewById(R.id.publish_circle_edit), letter);
        return tap(editor, R.id.submit, SubmitActivity.class);
    }

    /**
     * Idles the main looper after the tap, so the toasts, dialogs and activity starts that the
     * click posts are in place before the caller asserts on them.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSignedInPersonSendsALetterThatTheServerHolds() throws Exception {
        UserInfo me = signIn();
        SubmitActivity form = form("给十年后的自己");
        type(form.email, "me@mail.example");
        // Each choice is read back below: radio_year3 gives send_time "3年后", open_box turns open
        // from its default "1" to "2", and checkbox shows page_mail and sets paper to "1".
        click(form.findViewById(R.id.radio_year3));
        click(form.open_box);
        click(form.checkbox);
        assertEquals(View.VISIBLE, form.page_mail.getVisibility());
        type(form.toName, "李雷");
        type(form.toTel, "13900001111");
        type(form.toAddress, "北京市海淀区");
        int held = server.records("mail").size();
        click(form.submit);

        Intent back = startNext(form, HomeActivity.class).getIntent();
        // The bit test only requires FLAG_ACTIVITY_CLEAR_TOP to be among the flags, whatever
        // others are set.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("邮件发送成功", lastToast());
        assertEquals(held + 1, server.records("mail").size());
        Map<String, Object> mail = server.records("mail").get(held);
        assertEquals("给十年后的自己", mail.get("content"));
        assertEquals("3年后", mail.get("send_time"));
        assertEquals("me@mail.example", mail.get("email"));
        assertEquals("2", mail.get("open"));
        assertEquals("1", mail.get("paper"));
        assertEquals("李雷 13900001111 北京市海淀区", mail.get("toName") + " " + mail.get("toTel") + " " + mail.get("toAddress"));
        assertEquals(me.getUuid(), mail.get("uuid"));
        assertNull("the draft is cleared", CacheStore.get(form, "mail", MailBean.class));
    }

    @Test
    public void sendingAsksASignedOutPersonToSignIn() throws Exception {
        PublishCircleActivity editor = tap(openHome(), R.id.write, PublishCircleActivity.class);
        type(editor.findViewById(R.id.publish_circle_edit), "你好");
        // The submit tap is not followed by an idle; when nobody is signed in, the test expects
        // ChooseLoginActivity to be started instead of the form.
        editor.findViewById(R.id.submit).performClick();
        startNext(editor, ChooseLoginActivity.class);
    }

    @Test
    public void aMissingOrWrongAddressIsRefusedOnTheScreen() throws Exception {
        signIn();
        SubmitActivity form = form("公开的一封信");
        int held = server.records("mail").size();
        click(form.submit);
        assertEquals("请填写邮箱地址", lastToast());

        type(form.email, "not-an-address");
        // Runs the work that typing posted before submitting, so the form sees the new address.
        shadowOf(Looper.getMainLooper()).idle();
        click(form.submit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialogText(dialog).contains("邮箱格式不正确"));
        assertEquals(held, server.records("mail").size());
        // its button only closes it: personalised recommendations, turned off, stay off
        TrStatic.cacheString("CacheKey_Recommend_Switch_1005", "1");
        click(SearchResultsTest.withText(dialog.getWindow().getDecorView(), "我知道了"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertFalse(TrStatic.isRecommendEnabled());
        // The toast is still the one from the empty address, so the malformed address produced
        // only the dialog.
        assertEquals("请填写邮箱地址", lastToast());
    }

    @Test
    public void aCustomDeliveryDateMustBeTomorrowOrLater() throws Exception {
        signIn();
        SubmitActivity form = form("定时的信");
        Calendar day = Calendar.getInstance();
        // Today's date is refused with a toast, and the label keeps its "自定义时间" placeholder.
        pickDate(form, day);
        assertEquals("发送日期至少为一天后", lastToast());
        assertEquals("自定义时间", form.day_select.getText().toString());

        day.add(Calendar.DATE, 7);
        pickDate(form, day);
        // The label is year-month-day with the month made 1-based and no zero padding: a
        // Calendar.MONTH of 0 and a day of 5 end the label in "-1-5".
        String date = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, form.day_select.getText().toString());
        // Picking a date clears the preset year choice.
        assertTrue(!((RadioButton) form.findViewById(R.id.radio_year1)).isChecked());

        type(form.email, "later@mail.example");
        int held = server.records("mail").size();
        click(form.submit);
        startNext(form, HomeActivity.class);
        assertEquals(date, server.records("mail").get(held).get("send_time"));
        // With open_box untouched, open stays "1", and send_time holds the picked date string.
        assertEquals("1", server.records("mail").get(held).get("open"));
    }

    /**
     * DatePickerDialog.updateDate takes the same 0-based month as Calendar, so the values pass
     * through unchanged; the positive button confirms the pick.
     */
    private static void pickDate(SubmitActivity form, Calendar day) {
        click(form.day_select);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** All the text that the dialog shows. */
    private static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text on its own line; buttons
     * are TextViews, so their labels are included too.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }
}
