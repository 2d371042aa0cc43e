/*
 * Collects delivery details for a letter draft and posts them to the server's /insertMail
 * endpoint. onCreate loads the draft cached under "mail" and wires the radio group, the paper
 * checkbox and the open checkbox. getEvent is bound to the date label and the submit button, and
 * either opens a date picker or builds and sends the request. The send time is the checked radio
 * button's text unless a custom date has replaced the placeholder label; resetDaySelect and
 * markDaySelected keep that label, the dateChosen flag and the radio group in step. On success the
 * cached draft is cleared and HomeActivity is started.
 */
package com.belsatra.futuremail;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.threelibrary.model.MailBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TextNormalizer;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import app.playback.MusicBindingActivity;

public class SubmitActivity extends MusicBindingActivity {

    @BindView(R.id.checkbox)
    public CheckBox checkbox;
    @BindView(R.id.open_box)
    public CheckBox open_box;
    @BindView(R.id.page_mail)
    public LinearLayout page_mail;
    @BindView(R.id.day_select)
    public TextView day_select;
    @BindView(R.id.radioGroup1)
    public RadioGroup radioGroup1;
    @BindView(R.id.submit)
    public LinearLayout submit;
    @BindView(R.id.email)
    public EditText email;
    @BindView(R.id.toName)
    public EditText toName;
    @BindView(R.id.toTel)
    public EditText toTel;
    @BindView(R.id.toAddress)
    public EditText toAddress;

    /**
     * Set right after a valid custom date is picked, and consumed by the next resetDaySelect call,
     * which then skips restoring the placeholder once.
     */
    public boolean dateChosen = false;

    /**
     * Draft read from the cache in onCreate; its content becomes the JSON body on submit, and it
     * is re-read after a successful send.
     */
    public MailBean mail = null;

    /**
     * Sent as the "open" parameter: 1 while open_box is checked, 2 when unchecked.
     */
    public int openType = 1;

    public SubmitActivity() {
        new ArrayList<>();
    }

    /**
     * Called from the radio group's change listener. Unless a date was just picked, it restores
     * the placeholder look and the text "自定义时间", which submit compares against to tell whether a
     * custom date is in effect. Either way it clears dateChosen, so only one radio change is
     * skipped.
     */
    public void resetDaySelect() {
        if (!dateChosen) {
            day_select.setBackgroundResource(R.drawable.shape_select);
            day_select.setTextColor(getResources().getColor(R.color.grey));
            day_select.setText("自定义时间");
        }
        dateChosen = false;
    }

    /**
     * Highlights the date label and unchecks the current radio button, so the picked date is the
     * only visible choice; it expects some button to be checked when called.
     */
    public void markDaySelected() {
        day_select.setBackgroundResource(R.drawable.shape_selected);
        day_select.setTextColor(getResources().getColor(R.color.white));
        RadioButton radioButton = findViewById(radioGroup1.getCheckedRadioButtonId());
        radioButton.setChecked(false);
    }

    @OnClick
    public void getEvent(View v) {
        Intent iv = new Intent();
        switch (v.getId()) {
            case R.id.day_select:
                DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        try {
                            // DatePicker months are zero-based, so a March pick arrives as 2 and
                            // becomes 3; month and day are not zero-padded, giving text such as
                            // "Y-3-5 00:00:00".
                            month += 1;
                            String time = year + "-" + month + "-" + day + " 00:00:00";

                            time = TextNormalizer.dateToTimestamp(time);

                            // The last three characters of the converted string are dropped and
                            // the rest is parsed as a long before comparing with the minimum send
                            // time; a non-numeric string throws and is only logged by the catch
                            // below, leaving label and flag unchanged.
                            if ((Long.parseLong(time.substring(0, time.length() - 3))) < TrStatic.getMinSendTime()) {
                                TrStatic.showToast("发送日期至少为一天后");
                                return;
                            }

                            day_select.setText(year + "-" + month + "-" + day);
                            // dateChosen is set before markDaySelected unchecks the radio button,
                            // so a change callback from that uncheck reaches resetDaySelect with
                            // the flag true and keeps the new label.
                            dateChosen = true;
                            markDaySelected();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                Date dt = new Date();
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(dt);
                gc.add(5, 1);  //过1天
                dt = gc.getTime();
                // The dialog is seeded from gc, which is one day ahead, so it opens on tomorrow;
                // Calendar's add rolls over month and year ends, e.g. a month's last day becomes
                // the 1st of the next.
                DatePickerDialog dialog = new DatePickerDialog(this, 0, dateListener, gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH));

                dialog.show();
                break;
            case R.id.submit:
                // The draft's content goes in a JSON body while every form field goes in the query
                // string; the request is built before validation but sent only when the email
                // passes.
                RequestParams params = TrStatic.createRequest("/insertMail");

                final JSONObject jsonObj = new JSONObject();
                // A JSONException is only logged, leaving an empty object as the body.
                try {
                    jsonObj.put("content", mail.getContent());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                params.setBodyContent(jsonObj.toString());

                RadioButton radioButton = findViewById(radioGroup1.getCheckedRadioButtonId());
                String send_time = radioButton.getText().toString();

                // The label holds the placeholder unless a custom date was accepted and no radio
                // change has reset it since; then its "Y-M-D" text replaces the radio button's
                // text.
                if (!day_select.getText().toString().equals("自定义时间")) {
                    send_time = day_select.getText().toString();
                }

                final String emailContent = email.getText().toString();

                // Empty and malformed addresses get separate messages, and neither sends anything.
                if (StringUtils2.isEmpty(emailContent)) {
                    TrStatic.showToast("请填写邮箱地址");
                } else if (!StringUtils2.isEmail(emailContent)) {
                    TrStatic.showEmailError("");
                } else {
                    params.addQueryStringParameter("send_time", send_time);
                    params.addQueryStringParameter("email", emailContent);
                    params.addQueryStringParameter("toName", toName.getText().toString());
                    params.addQueryStringParameter("toTel", toTel.getText().toString());
                    params.addQueryStringParameter("toAddress", toAddress.getText().toString());
                    params.addQueryStringParameter("open", openType + "");
                    params.addQueryStringParameter("paper", checkbox.isChecked() ? "1" : "0");

                    TrStatic.requestPost(params, new TrStatic.HttpCallback() {
                        @Override
                        public void onSuccess(String result, int statusCode) {
                            ResultBean data = JsonParser.parse(result, MailBean.class);
                            // Only type code 1 counts as success; any other code shows the
                            // server's message and leaves the draft cached.
                            if (data.getTypeCode() == 1) {
                                TrStatic.showToast("邮件发送成功");
                                // Storing null under "mail" replaces the draft that
                                // PublishCircleActivity saved, and the mail field is then re-read
                                // from the cache.
                                CacheStore.put(getApplicationContext(), "mail", null);
                                mail = CacheStore.get(getApplicationContext(), "mail", MailBean.class);
                                Intent iv = new Intent();
                                iv.setClass(SubmitActivity.this, HomeActivity.class);
                                // If HomeActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                                // clears the activities above it, such as this screen.
                                iv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SubmitActivity.this.startActivity(iv);
                            } else {
                                TrStatic.showToast(data.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Request failures show a generic toast; the draft stays cached, so
                            // the user can submit again.
                            TrStatic.showToast("提交失败");
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        setupActivity(this);
        activity = this;

        applyStatusBar();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        TrStatic.setupToolbar(activity, R.id.toolbar, true, "填写信息");

        // Reads the draft that PublishCircleActivity stored under the same "mail" key just before
        // starting this screen.
        mail = CacheStore.get(getApplicationContext(), "mail", MailBean.class);

        // Every radio change goes through resetDaySelect, which reverts a custom date to the
        // placeholder unless the change came from markDaySelected right after a pick.
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton radioButton = SubmitActivity.this.findViewById(radioGroup1.getCheckedRadioButtonId());
                resetDaySelect();

            }
        });

        radioGroup1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // page_mail is shown only while the checkbox is checked; the same checked state becomes
        // the paper parameter "1" or "0".
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    page_mail.setVisibility(View.VISIBLE);
                } else {
                    page_mail.setVisibility(View.GONE);
                }
            }
        });

        // Checked before its listener is attached, so no callback fires and openType keeps its
        // initial 1.
        open_box.setChecked(true);
        open_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中
                    openType = 1;
                } else {
                    //如果未选中
                    openType = 2;
                }
            }
        });
    }

}
