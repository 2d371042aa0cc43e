/*
 * Shows a row of category tabs over a pager of mail-list pages, and slides the tab bar out of view
 * or back in as the lists scroll. onCreateViewLazy links the indicator and ViewPager through
 * IndicatorViewPager, using a MyAdapter that shares this fragment's dataList. It then adds one
 * category and notifies the adapter, which creates one tab and one VideoItemFragment page for it.
 * The fragment listens on the EventBus from view creation until view destruction. onEvent reacts
 * to the "mail_list_up" and "mail_list_down" messages that VideoItemFragment posts, and calls
 * menuGone or menuVisible to animate tab_wrap's y position.
 */
package com.belsatra.futuremail.video;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.TrStatic;
import com.belsatra.futuremail.R;
import com.example.threelibrary.model.VideoCategoryBean;
import com.belsatra.futuremail.util.Static;
import com.orhanobut.logger.Logger;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoCategoryWrapFragment extends LazyFragment {
    public static final String INTENT_INT_INDEX = "intent_int_index";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
    public IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    private String tabName;
    private int index;
    /**
     * MyAdapter holds this same list by reference, so entries added here become tabs and pages
     * once notifyDataSetChanged runs.
     */
    List<VideoCategoryBean> dataList=new ArrayList<>();
    MyAdapter myAdapter;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_tabmain);
        getResources();
        EventBus.getDefault().register(this);
        ViewPager viewPager = findViewById(R.id.fragment_tabmain_viewPager);
        Indicator indicator = findViewById(R.id.fragment_tabmain_indicator);
        tab_wrap = findViewById(R.id.tab_wrap);
        Static.setBarPadding(findViewById(R.id.tab_wrap));
        // The selected tab's text is blue at size 15.6 and the other tabs are gray at size 12; the
        // scroll bar below uses the same blue and is 4 thick.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xFF2196F3, Color.GRAY).setSize(15.599999f,12));
        indicator.setScrollBar(new ColorBar(getContext(), 0xFF2196F3, 4));
        // Keeps up to four pages on each side of the current one alive, so switching between
        // nearby categories does not rebuild their lists.
        viewPager.setOffscreenPageLimit(4);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // MyAdapter.getViewForTab inflates its tab views with this field, so it has to be set
        // before the adapter lays out any tabs.
        inflate = LayoutInflater.from(getApplicationContext());
        myAdapter=new MyAdapter(getFragmentManager(),dataList);
        indicatorViewPager.setAdapter(myAdapter);
        // The list is filled after the adapter is attached, so the category (id 1) only shows up
        // as a tab and a page because of the notifyDataSetChanged call that follows.
        VideoCategoryBean bean = new VideoCategoryBean();
        bean.setId(1);
        bean.setName("公开信箱");
        dataList.add(bean);
        myAdapter.notifyDataSetChanged();
    }
    private LinearLayout tab_wrap;
    @Subscribe
    public void onEvent(EventUtil userEvent) {
        String msg = userEvent.getMsg();
        if(msg.indexOf("mail_list_up")>-1){
            if(menushow){
                menuGone();
            }
        }
        if(msg.indexOf("mail_list_down")>-1){
            if(!menushow){
                menuVisible();
            }
        }
    }
    /**
     * This flag flips before each animation starts, so events that arrive during the 500 ms slide
     * do not start it again.
     */
    public boolean menushow=true;
    public void menuGone(){
        menushow=false;
        Logger.d(tab_wrap.getY());
        // The end value is minus the view's height, which puts its bottom edge at the parent's top
        // and hides it fully. For example, a 150 px bar ends at y = -150.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tab_wrap,  "y", tab_wrap.getY(), -tab_wrap.getHeight());
        anim.setDuration(500);
        anim.start();
    }
    public void menuVisible(){
        menushow=true;
        // The bar returns from its current y (for example -150) to 0, slowing down as it arrives.
        ObjectAnimator anim = ObjectAnimator.ofFloat(tab_wrap,  "y", tab_wrap.getY(), 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        Log.d("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        Log.d("cccc", "Fragment View将被销毁 " + this);
        // Matches the register call in onCreateViewLazy, so a destroyed view no longer receives
        // scroll events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }

    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The constructor replaces this empty initial list with the fragment's list, so the
         * adapter reads the list that onCreateViewLazy fills.
         */
        List<VideoCategoryBean> dataList =new ArrayList<>();
        public MyAdapter(FragmentManager fragmentManager,List<VideoCategoryBean> dataList) {
            super(fragmentManager);
            this.dataList=dataList;
        }
        @Override
        public int getCount() {
            return dataList.size();
        }
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(dataList.get(position).getName());
            // Tab width is the measured text width times 1.3, plus 8 dp. For example, 40 px of
            // text at density 2 gives (int)(52.0) + 16 = 68 px.
            textView.setWidth((int) (TrStatic.getTextWidth(textView) * 1.3f) + DensityUtil.dp2px(getApplicationContext(), 8));
            return convertView;
        }
        @Override
        public int getItemPosition(Object object) {
            // Tells the pager that existing pages keep their positions, so notifyDataSetChanged
            // adds new pages without recreating the current ones.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // The Bundle keys have to match the ones VideoItemFragment.onCreateViewLazy reads. The
            // category name stored here is what that page later sends as its "category" query
            // parameter.
            VideoItemFragment fragmentTabFinance = new VideoItemFragment();
            Bundle bun = new Bundle();
            bun.putString("intent_String_tabName",tabName);
            bun.putInt("CategoryId",dataList.get(position).getId());
            bun.putString("category",dataList.get(position).getName());
            fragmentTabFinance.setArguments(bun);
            return fragmentTabFinance;
        }



    }
}
