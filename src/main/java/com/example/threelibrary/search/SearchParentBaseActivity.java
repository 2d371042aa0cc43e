/*
 * Runs the search input screen. It requests the searchable categories from /searchCategorys,
 * passes a URL built from AppConfig.uniAppUrl to TrStatic.showPopup along with funWrap, and turns
 * title-bar search actions into a launch of SearchContentActivity. search proceeds only after the
 * category request has stored a non-empty list, and it passes both the query and that list through
 * the intent. TrStatic.showKeyboard runs 200 ms after the box gains focus and again on every
 * resume. Event codes 10008 and 10009 close the screen.
 */
package com.example.threelibrary.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import display.WindowHelper;
import log.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchParentBaseActivity extends BaseActivity {
    @Override
    public void onPlayerState(Context context, int playerState) {

    }

    public void loadCategories() {
        String url = TrStatic.apiUrl + "/searchCategorys";

        RequestParams params = TrStatic.createRequest(url);
        if (extras != null) {
            // Both branches fall back to 10001, so a missing key and a missing extras bundle send
            // the same categoryTypes value.
            int tmpCategoryTypes = extras.getInt("categoryTypes", 10001);
            params.addQueryStringParameter("categoryTypes", tmpCategoryTypes + "");
        } else {
            params.addQueryStringParameter("categoryTypes", "10001");
        }

        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int code) {

                ResultBean<Category> categoryResultBean = JsonParser.parse(result, Category.class);
                List<Category> list = categoryResultBean.getDataList();


                // The old list is cleared and the field then points at the parsed list. On error
                // or cancel nothing changes, so categories stays empty and search refuses to run.
                SearchParentBaseActivity.this.categories.clear();
                SearchParentBaseActivity.this.categories = list;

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


    /**
     * This list is empty until loadCategories succeeds, and it may become null if the response has
     * no data list; search checks for both cases.
     */
    public List<Category> categories = new ArrayList<>();

    public LinearLayout funWrap;
    public void initTitleBar4() {
        titleBar = findViewById(R.id.commonTitleBar);

        EditText editText = titleBar.centerSearchEditText;
        if (editText != null) {
            editText.setHint("搜索");

            titleBar.centerSearchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        titleBar.setListener(new CommonTitleBar.TitleBarListener() {
            @Override
            public void onAction(View v, int action, String extra) {
                // Actions 1 and 2 close the screen, and 3, 5 and 6 all run search with the extra
                // text; other codes are ignored.
                if (action == 1) {
                    finish();
                }

                if (action == 2) {
                    finish();
                }

                if (action == 3) {
                    search(extra);
                }

                if (action == 6) {
                    search(extra);
                }

                if (action == 5) {
                    search(extra);
                }
            }
        });

        titleBar.setTextChangeListener(new CommonTitleBar.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log("输入了");
                Logger.log(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        titleBar.setFocusListener(new CommonTitleBar.FocusListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 当获得焦点时，唤起软键盘
                if (hasFocus) {
                    final View fv = v;
                    // Waits 200 ms after focus arrives before asking for the keyboard.
                    x.task().postDelayed(() -> TrStatic.showKeyboard(fv), 200);
                }
            }
        });
    }

    // 开始原生搜索
    public void search(String content) {
        // This check runs first, so a query submitted before the categories have loaded shows the
        // network-error toast rather than the empty-query one.
        if (this.categories == null || this.categories.size() == 0) {
            TrStatic.showToastMessage("网络错误，请联系客服");
            return;
        }

        // Whitespace-only input counts as empty. Three spaces trim to an empty string and show the
        // prompt instead of launching.
        if (StringUtils2.isEmpty(content) || StringUtils2.isEmpty(content.trim())) {
            TrStatic.showToast("请输入搜索内容");
            return;
        }

        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        // The keys searchContent and categoryList must match what SearchContentActivity.onCreate
        // reads.
        mBundle.putString("searchContent", content);
        // The cast requires the list's runtime class to implement Serializable.
        mBundle.putSerializable("categoryList", (Serializable) this.categories);
        intent.putExtras(mBundle);

        intent.setClass(activity, SearchContentActivity.class);
        startActivity(intent);
    }

    @Override
    public void handleEvent(EventMessage eventMessage) {
        // These are the same close codes as SearchContentActivity, so one event closes both
        // screens if both receive it.
        if (eventMessage.getCode() == 10008) {
            finish();
        }
        if (eventMessage.getCode() == 10009) {
            finish();
        }
        super.handleEvent(eventMessage);
    }

    @Override
    public void handleMessage2(Message eventMessage) {
        super.handleMessage2(eventMessage);
    }

    public String searchMsg;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowHelper.setup(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_parent);
        useEventBus = true;
        setupWithCover(this, false);

        Intent intent = getIntent();
        String categoryId = intent.getStringExtra("CategoryId");
        String categoryName = intent.getStringExtra("name");
        searchMsg = intent.getStringExtra("searchMsg");

        funWrap = findViewById(R.id.fun_wrap);


        if (StringUtils2.isNotEmpty(searchMsg)) {
            setTextById(R.id.searchMsg, searchMsg);
        }

        initTitleBar4();
        // Categories load asynchronously after the title bar is wired, so search can be triggered
        // before the response arrives. The check at the top of search covers that window.
        loadCategories();
        View view = findViewById(R.id.searchMsg);

        view.setVisibility(View.GONE);

        String searchUrl = AppConfig.uniAppUrl + "#/pages/common/searchMainContent";

        TrStatic.showPopup(this.activity, searchUrl, funWrap);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        // Calls showKeyboard 200 ms after each resume, including the first. titleBar is assigned
        // in initTitleBar4 during onCreate, which runs before onResume.
        x.task().postDelayed(() -> TrStatic.showKeyboard(titleBar.getCenterSearchEditText()), 200);
        super.onResume();
    }

}
