/*
 * Hosts two tabs, the first showing VisitorListFragment and the second VisitedFragment, in a
 * ViewPager linked to an indicator, plus a write button that opens AddPhotoActivity. On lazy view
 * creation it configures the indicator and pager, then fills the menuCategories field with the two
 * tabs and notifies the adapter, which reads that same list for tab count and labels. Each page
 * fragment receives a copy of this fragment's arguments. The remaining lifecycle overrides only
 * call super and log.
 */
package app.visitor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.BaseFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.photo.addPhoto.AddPhotoActivity;
import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import log.Logger;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

public class VisitorTabFragment extends BaseFragment {

    public IndicatorViewPager tabHelper;
    private LayoutInflater inflater;

    //内部类
    private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * Replaced by the list passed to the constructor, so items later added to menuCategories
         * show up after notifyDataSetChanged.
         */
        List<MenuCategory> categories = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm, List<MenuCategory> categories) {
            super(fm);
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // -1 equals PagerAdapter.POSITION_UNCHANGED, so a data change keeps the existing page
            // fragments where they are.
            return -1;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            // Each page gets its own copy of this fragment's arguments, so a change made for one
            // page does not leak into the other.
            Bundle bundle = new Bundle(VisitorTabFragment.this.getArguments());
            Fragment fragment;
            // Any position other than 1 yields a VisitorListFragment.
            fragment = new VisitorListFragment();

            if (position == 0) {
                fragment = new VisitorListFragment();
            }
            if (position == 1) {
                fragment = new VisitedFragment();
                // Only the second tab receives tabName, under the intent_String_tabName key.
                bundle.putString("intent_String_tabName", tabName);
            }
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(categories.get(position).getName());
            // Width is the measured text width times 1.3 plus 8dp: a 60px label at density 2 gives
            // 78 + 16 = 94px.
            textView.setWidth((int) (TrStatic.getTextWidth(textView) * 1.3f) + DensityUtil.dp2px(VisitorTabFragment.this.getContextSafely(), 8));
            return convertView;
        }
    }

    private String tabName;
    List<MenuCategory> menuCategories = new ArrayList<>();
    TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_photo_item_category_wrap);
        initPage();
        isLazyLoad = true;
        ViewPager vp = findView(R.id.fragment_tabmain_viewPager);
        Indicator indicatorView = findView(R.id.fragment_tabmain_indicator);
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF2196F3, Color.GRAY).setSize(15.599999F, 12.0F));
        indicatorView.setScrollBar(new ColorBar(getContext(), 0xFF2196F3, 4));
        // A limit of 4 exceeds the two tabs, so both page fragments stay created while switching.
        vp.setOffscreenPageLimit(4);
        tabHelper = new IndicatorViewPager(indicatorView, vp);
        inflater = LayoutInflater.from(getContextSafely());
        // The adapter is bound to the still-empty field list; the tabs appear after it is filled
        // and notifyDataSetChanged runs.
        tabHelper.setAdapter(pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), menuCategories));
        // menuCategories is a field, so when the view is created again the tabs already exist.
        // The tabs are then not added again.
        boolean tabsExist = menuCategories != null && menuCategories.size() > 0;

        // Arguments are read without a null check, so this fragment expects to be created with a
        // bundle.
        String title = getArguments().getString("title");
        String showFrameTitle = getArguments().getString("showFrameTitle");

        // The title bar shows when showFrameTitle is present with any value and hides only when
        // the key is absent.
        if (showFrameTitle == null) {
            findView(R.id.title_layout).setVisibility(View.GONE);
        }
        if (!StringUtils2.isEmpty(title)) {
            findTextView(R.id.title).setText(title);
        }
        List<MenuCategory> categories = new ArrayList<>();
        MenuCategory button1 = new MenuCategory();
        button1.setCategoryId(1);
        button1.setName("最近来访");
        categories.add(button1);
        MenuCategory button2 = new MenuCategory();
        button2.setCategoryId(2);
        button2.setName("我访问过");
        categories.add(button2);
        // On a recreated view the retained field already holds both tabs, so adding again would
        // duplicate them.
        if (!tabsExist) {
            menuCategories.addAll(categories);
        }
        pagerAdapter.notifyDataSetChanged();
        Logger.debug("成功");
        // fun 301 shows the write button only when isMown() is true, fun 302 only for a logged-in
        // user; other fun values leave the layout's own visibility.
        if (fun == 301) {
            if (isMown()) {
                findView(R.id.write).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.write).setVisibility(View.GONE);
            }
        }
        if (fun == 302) {
            if (isLogin()) {
                findView(R.id.write).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.write).setVisibility(View.GONE);
            }
        }
        findView(R.id.write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button1) {
                // Devices below Android 5.0 get a toast instead of the editor.
                if (TrStatic.isBelowLollipop()) {
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                } else {
                    if (TrStatic.checkLogin(true)) {
                        Intent intent = new Intent(getContext(), AddPhotoActivity.class);
                        final Bundle bundle = new Bundle();
                        // fun is read again from the arguments rather than from the inherited
                        // field, then sent on with the queried ids.
                        bundle.putInt("fun", getArguments().getInt("fun"));
                        bundle.putString("queryCunMId", queryCunMId);
                        bundle.putString("queryUuid", queryUuid);
                        intent.putExtras(bundle);
                        // Started through the host activity, so the result with request code 3302
                        // goes to the activity's onActivityResult rather than this fragment's.
                        getActivity().startActivityForResult(intent, 3302);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
    }

    @Override
    protected void onShowLazy() {
        super.onShowLazy();
        // These lazy lifecycle hooks only log under the cccc tag for tracing visibility changes.
        Log.d("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onHideLazy() {
        super.onHideLazy();
        Log.d("cccc", "Fragment 掩藏 " + this);

    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);

    }

    // 该方法是生命周期方法
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);

    }


}
