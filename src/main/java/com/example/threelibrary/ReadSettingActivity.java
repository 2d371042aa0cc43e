/*
 * Lets the user pick one of three reading modes, kept under the cache key "CacheKey_Read_Type":
 * "3002" for read_select, "3001" for read_direct, and no value for read_no. onCreate checks and
 * highlights the row that matches the cached value. Tapping a row clears all three, marks the
 * chosen one and updates the cache. It then posts event 10024 and sends the cached value to
 * "/insertReadSetting". Tapping a row's center text, or the click_long view, instead plays a demo
 * video in BigVideoBetaGSYActivity.
 */
package com.example.threelibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoBetaGSYActivity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ReadSettingActivity extends BaseActivity {

    /**
     * Unchecks all three rows and clears their backgrounds, so the click handler that follows can
     * mark just the chosen one and exactly one row stays highlighted.
     */
    public void resetReadTypeViews() {
        findSuperTextView(R.id.read_select).setCbChecked(false);
        findSuperTextView(R.id.read_direct).setCbChecked(false);
        findSuperTextView(R.id.read_no).setCbChecked(false);

        findSuperTextView(R.id.read_select).setBackgroundResource(R.color.transparent);
        findSuperTextView(R.id.read_direct).setBackgroundResource(R.color.transparent);
        findSuperTextView(R.id.read_no).setBackgroundResource(R.color.transparent);
    }

    /**
     * Callers must update the cache first, because saveReadSetting reads the value from there.
     */
    public void notifyReadTypeChanged() {
        postEventList(10024, null);
        saveReadSetting();
    }

    /**
     * The cached value goes as a body parameter through requestGet. Every callback is empty, so a
     * failed save changes nothing locally and the cache keeps the new choice. After read_no, the
     * key is removed and the value sent is whatever getCacheValue returns for a missing key.
     */
    public void saveReadSetting() {
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/insertReadSetting");
        params.addBodyParameter("readType",TrStatic.getCacheValue("CacheKey_Read_Type"));
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {

            @Override
            public void onSuccess(final String result, int method) {


            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_setting);
        setupActivity(this);
        // For example, a cached "3001" checks read_direct, while an empty value or any unlisted
        // value such as "1234" falls back to read_no.
        String readType = TrStatic.getCacheValue("CacheKey_Read_Type");
        if (StringUtils2.isEmpty(readType)) {
            findSuperTextView(R.id.read_no).setCbChecked(true);
            findSuperTextView(R.id.read_no).setBackgroundResource(R.color.title_layout_bg_20);
        } else if (readType.equals("3002")) {
            findSuperTextView(R.id.read_select).setCbChecked(true);
            findSuperTextView(R.id.read_select).setBackgroundResource(R.color.title_layout_bg_20);
        } else if (readType.equals("3001")) {
            findSuperTextView(R.id.read_direct).setCbChecked(true);
            findSuperTextView(R.id.read_direct).setBackgroundResource(R.color.title_layout_bg_20);
        } else {
            findSuperTextView(R.id.read_no).setCbChecked(true);
            findSuperTextView(R.id.read_no).setBackgroundResource(R.color.title_layout_bg_20);
        }
        // click_long and the center text of two rows open demo videos and do not change the
        // setting.
        findViewById(R.id.click_long).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BigVideoBetaGSYActivity.class);
                Bundle b = new Bundle();
                b.putString("videoUrl", "http://media.example/uploads/langdu/长按朗读.mp4");
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        // This listener sits on the center text view rather than the row, so tapping the label
        // plays the demo for this mode.
        findSuperTextView(R.id.read_select).getCenterTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BigVideoBetaGSYActivity.class);
                Bundle b = new Bundle();
                b.putString("videoUrl", "http://media.example/uploads/langdu/点击选中朗读.mp4");
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        findSuperTextView(R.id.read_direct).getCenterTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                intent.setClass(activity, BigVideoBetaGSYActivity.class);
                Bundle b = new Bundle();
                b.putString("videoUrl", "http://media.example/uploads/langdu/点击直接朗读.mp4");
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        // Checkbox clicks are turned off so that the row listener below controls the checked
        // state.
        findSuperTextView(R.id.read_select).setCbClickable(false);
        findSuperTextView(R.id.read_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                resetReadTypeViews();
                findSuperTextView(R.id.read_select).setCbChecked(true);
                // Stored as the int 3002, which onCreate later compares against the string "3002".
                TrStatic.cacheObject("CacheKey_Read_Type",3002);
                findSuperTextView(R.id.read_select).setBackgroundResource(R.color.title_layout_bg_20);
                notifyReadTypeChanged();
            }
        });
        findSuperTextView(R.id.read_direct).setCbClickable(false);
        findSuperTextView(R.id.read_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                resetReadTypeViews();
                findSuperTextView(R.id.read_direct).setCbChecked(true);
                // Stored as the int 3001, which onCreate matches against "3001".
                TrStatic.cacheObject("CacheKey_Read_Type",3001);
                findSuperTextView(R.id.read_direct).setBackgroundResource(R.color.title_layout_bg_20);
                notifyReadTypeChanged();
            }
        });
        findSuperTextView(R.id.read_no).setCbClickable(false);
        findSuperTextView(R.id.read_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                resetReadTypeViews();
                findSuperTextView(R.id.read_no).setCbChecked(true);
                // Removing the key makes it read back empty, which is the first branch in
                // onCreate.
                TrStatic.removeCacheValue("CacheKey_Read_Type");
                findSuperTextView(R.id.read_no).setBackgroundResource(R.color.title_layout_bg_20);
                notifyReadTypeChanged();
            }
        });

    }

}
