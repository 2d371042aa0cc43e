/*
 * Shows search results as one swipeable tab per category, using the query text and category list
 * passed in the launching intent's extras. onCreate reads those extras, shows the query in a
 * display-only title bar, then wires a ViewPager to a tab indicator through CategoryTabAdapter.
 * The adapter builds one fragment per category, picking its class from the category's cType and
 * passing the query and both types as string arguments. Tapping the query box or any title-bar
 * action closes the screen, as do event codes 10008 and 10009.
 */
package com.example.threelibrary.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Category;
import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.List;

import fragment.DefaultFragment;
import log.Logger;
import search.HotBookFragment;
import search.SearchBookFragment;
import search.SearchListFragment;
import search.SearchSquareFragment;
import search.SearchTopicFragment;
import search.SearchUserFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class SearchContentActivity extends BaseActivity {
    @Override
    public void onPlayerState(Context context, int playerState) {

    }

    public void initTitleBar3() {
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

        // searchContent must already be read from extras, which is why onCreate calls this method
        // afterwards. Otherwise the box would show no text.
        titleBar.getCenterSearchEditText().setText(searchContent);
        // Disabling both focus flags keeps the box display-only, so the keyboard does not open for
        // it.
        titleBar.getCenterSearchEditText().setFocusable(false);

        titleBar.getCenterSearchRightImageView().setVisibility(View.GONE);

        titleBar.getCenterSearchEditText().setFocusableInTouchMode(false);

        // A view holds one click listener, so this replaces the empty listener set above. Tapping
        // the query closes this result screen.
        titleBar.getCenterSearchEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });



        titleBar.setListener(new CommonTitleBar.TitleBarListener() {
            @Override
            public void onAction(View v, int action, String extra) {
                // Every title-bar action closes the screen, whatever its code.
                finish();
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
            }
        });
    }


    @Override
    public void handleEvent(EventMessage eventMessage) {
        // Codes 10008 and 10009 close this screen. SearchParentBaseActivity closes on the same two
        // codes.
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

    public IndicatorViewPager tabIndicator;
    List<Category> categories = new ArrayList<>();
    CategoryTabAdapter tabAdapter;
    public String searchContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_content);
        useEventBus = true;
        setupWithCover(this, true);

        // Without extras, searchContent stays null and categories stays the empty list, so
        // getCount returns 0 and no tabs appear.
        if (extras != null) {
            // The default makes a missing key give an empty string; getFragmentForPage later turns
            // that empty string into null.
            this.searchContent = extras.getString("searchContent", "");
            // This reads the serialized list that SearchParentBaseActivity.search writes under the
            // same key.
            categories = (List) extras.getSerializable("categoryList");
        }

        initTitleBar3();


        ViewPager viewPager = findViewById(R.id.fragment_tabmain_viewPager);
        Indicator indicator = findViewById(R.id.fragment_tabmain_indicator);

        // Selected and unselected tab titles get different colors and sizes, 15.6 against 12.
        indicator.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(0xFF2196F3, 0xff888888)
                .setSize(15.599999f, 12));

        //指示线条的设置
        indicator.setScrollBar(new ColorBar(activity, 0xFF2196F3, 4));

        // Keeps up to four pages on each side of the current one alive, so nearby tabs are not
        // rebuilt when the user swipes back to them.
        viewPager.setOffscreenPageLimit(4);

        tabIndicator = new IndicatorViewPager(indicator, viewPager);

        // inflater must be set before the adapter is attached, because getViewForTab inflates the
        // tab views with it.
        inflater = LayoutInflater.from(getApplicationContext());

        tabAdapter = new CategoryTabAdapter(getSupportFragmentManager(), categories);
        tabIndicator.setAdapter(tabAdapter);

        tabAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private LayoutInflater inflater;

    private class CategoryTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {


        /**
         * Holds the list passed to the constructor by reference; the initial empty list is
         * replaced there.
         */
        List<Category> categories = new ArrayList<>();

        public CategoryTabAdapter(FragmentManager fragmentManager, List<Category> categoryList) {
            super(fragmentManager);
            // 把传递进来的有用信息取出来，然后就可以在后面的方法中使用了
            this.categories = categoryList;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Integer type = categories.get(position).getcType();
            Integer secondType = categories.get(position).getcSecondType();

            Fragment tFragment = null;

            Bundle bundle = new Bundle();

            // Normalizes an empty query to null and writes that back to the activity field, so
            // every later page also gets null. For example, an empty string becomes null, while
            // cat passes through unchanged.
            if (StringUtils2.isEmpty(searchContent)) {
                searchContent = null;
            }

            bundle.putString("searchContent", searchContent);
            // Both types are passed as strings through concatenation. cType 20003 with cSecondType
            // 5 gives 20003 and 5, and a null second type gives the text null.
            bundle.putString("cType", type + "");
            bundle.putString("cSecondType", secondType + "");

            // 20005 and 20006 both map to SearchTopicFragment and differ only in the cType
            // argument. Every unlisted type gets DefaultFragment, so tFragment is never null when
            // setArguments runs.
            switch (type) {
                case 20002:
                    tFragment = new SearchSquareFragment();
                    break;
                case 20003:
                    tFragment = new SearchListFragment();
                    break;
                case 20004:
                    tFragment = new HotBookFragment();
                    break;
                case 20005:
                    tFragment = new SearchTopicFragment();
                    break;
                case 20006:
                    tFragment = new SearchTopicFragment();
                    break;
                case 20007:
                    tFragment = new SearchBookFragment();
                    break;
                case 20008:
                    tFragment = new SearchUserFragment();
                    break;
                default:
                    // 其他类型使用默认页面
                    tFragment = new DefaultFragment();
                    break;
            }

            tFragment.setArguments(bundle);

            return tFragment;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Reuses a recycled tab view when one is given. The root of tab_top must be a TextView
            // for the cast below to succeed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }

            TextView textView = (TextView) convertView;


            Category category = categories.get(position);

            textView.setText(category.getName());

            // The width is the measured text width scaled by 1.3, plus DensityUtil.dp2px of 8. For
            // example, text measuring 100 with that call returning 16 gives 130 + 16 = 146.
            int tabWith = (int) (TrStatic.getTextWidth(textView) * 1.3f) + DensityUtil.dp2px(getApplicationContext(), 8);
            textView.setWidth(tabWith);
            return convertView;
        }

        @Override
        public int getItemPosition(Object item) {
            return -1;
        }
    }

}
