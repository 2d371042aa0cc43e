/*
 * Hosts a tab indicator over a ViewPager whose only tab, added after the adapter is attached,
 * shows a MymailItemFragment. The adapter shares this fragment's dataList, so filling the list and
 * calling notifyDataSetChanged creates the tab and its page. The fragment listens on EventBus for
 * the scroll events its list posts, and it slides the tab_wrap bar off the top on "mail_list_up"
 * and back on "mail_list_down". The menushow flag records which way the bar last moved, so
 * repeated events in the same direction start no new animation.
 */
package com.belsatra.futuremail.user.mymail;

import android.animation.ObjectAnimator;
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

public class MymalWrapFragment extends LazyFragment {
    public IndicatorViewPager indicatorViewPager;
    private int index;
    private String tabName;
    private LayoutInflater inflate;
    List<VideoCategoryBean> dataList = new ArrayList<>();
    MyAdapter myAdapter;
    public static final String INTENT_STRING_TABNAME = "intent_String_tabname";
    public static final String INTENT_INT_INDEX = "intent_int_index";
    private LinearLayout tab_wrap;


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        setContentView(R.layout.fragment_tabmain);//注意不要在Fragment的onCreateView中返回layout视图
        getResources();


        // Paired with the unregister in onDestroyViewLazy.
        EventBus.getDefault().register(this);
        ViewPager actualViewPager = findViewById(R.id.fragment_tabmain_viewPager);
        Indicator indicator = findViewById(R.id.fragment_tabmain_indicator);

        tab_wrap = findViewById(R.id.tab_wrap);

        Static.setBarPadding(findViewById(R.id.tab_wrap));

        // The selected tab is drawn blue at size 15.6 (9.9 + 2.7 + 3) and the others grey at size
        // 12 (9 + 3).
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xff2196f3, 0xff888888).setSize(9.9f+2.7f + 3f, 9+3));
        // Slide bar under the selected tab, in the same blue, 4 high.
        indicator.setScrollBar(new ColorBar(getContext(), 0xff2196f3, 4));

        // Keeps up to four pages on each side of the current one alive, so their lists are not
        // rebuilt when the user swipes away.
        actualViewPager.setOffscreenPageLimit(4);
        indicatorViewPager = new IndicatorViewPager(indicator, actualViewPager);

        inflate = LayoutInflater.from(getApplicationContext());
        // The adapter receives this same list object, so entries added to dataList later show up
        // once it is notified.
        myAdapter = new MyAdapter(getChildFragmentManager(),dataList);
        indicatorViewPager.setAdapter(myAdapter);




        // A single tab is built here, with id 1, and it becomes the CategoryId argument of the
        // page fragment.
        VideoCategoryBean videoCategoryBean=new VideoCategoryBean();
        videoCategoryBean.setId(1);
        videoCategoryBean.setName("我的信箱");
        dataList.add(videoCategoryBean);


        // Needed because the list was filled after setAdapter, so without it the pager would still
        // report no pages.
        myAdapter.notifyDataSetChanged();


    }


    /**
     * True while the bar is shown or moving back into view, and false once it has been sent
     * upward.
     */
    public boolean menushow=true;
    @Subscribe
    public void onEvent(EventUtil event) {
        String msg = event.getMsg();
        // indexOf > -1 matches any message that contains the text, not only an exact match.
        if(msg.indexOf("mail_list_up")>-1&&menushow){
            menuGone();
        }
        if(msg.indexOf("mail_list_down")>-1&&!menushow){
            menuVisible();
        }
    }
    public void menuGone() {
        menushow=false;
        Logger.d(tab_wrap.getY());
        // Moves the bar from wherever it is now to minus its own height, fully above its parent's
        // top; a bar 200 px tall ends at y = -200.
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(tab_wrap, "y", tab_wrap.getY(), -tab_wrap.getHeight());
        moveIn.setDuration(500);
        moveIn.start();
    }

    public void menuVisible() {
        menushow=true;
        // Starting from the current getY lets a reversal take over mid-slide without a jump back
        // to the end position.
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(tab_wrap, "y", tab_wrap.getY(), 0);
        moveIn.setInterpolator(new DecelerateInterpolator());
        moveIn.setDuration(500);
        moveIn.start();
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
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
    }


    // 类似ListView的Adapter，给ViewPager展示数据
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        /**
         * The initializer's list is replaced by the constructor argument, so getCount and the tabs
         * read the outer fragment's list.
         */
        List<VideoCategoryBean> dataList = new ArrayList<>();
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
            // Width is the measured text width times 1.3 plus 8dp; for 100 px of text at a density
            // of 2 this gives 130 + 16 = 146 px.
            textView.setWidth((int) (TrStatic.getTextWidth(textView) * 1.3f) + DensityUtil.dp2px(getApplicationContext(), 2+3+3));

            return convertView;
        }


        @Override
        public Fragment getFragmentForPage(int position) {
            // A new MymailItemFragment is built for each page, and its bundle keys match the ones
            // read in its onCreateViewLazy.
            MymailItemFragment tabDetailFragment = new MymailItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString(MymailItemFragment.INTENT_STRING_TABNAME, tabName);
            bundle.putInt("CategoryId", dataList.get(position).getId());
            bundle.putString("category",  dataList.get(position).getName());
            tabDetailFragment.setArguments(bundle);
            return tabDetailFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            //这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
            // 表示数据没变化不用更新
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

}
