/*
 * Hosts a tab indicator over a ViewPager, with one MailListFragment per entry in categories, and
 * slides the tab bar away or back in response to list scroll events. onViewCreated wires the
 * indicator, the pager and TabPagerAdapter, which shares the categories list. It then adds a
 * single category named "公开信箱" with id 1 and notifies the adapter. onEvent handles "mail_list_up"
 * and "mail_list_down" from MailListFragment, using tabsVisible so each animation starts only on a
 * change of state.
 */
package ui.mail;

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
import androidx.viewpager.widget.ViewPager;

import com.example.threelibrary.model.VideoCategoryBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.EventMessage;
import com.belsatra.futuremail.R;

import java.util.ArrayList;
import java.util.List;

import log.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import ui.base.BaseTabFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;

public class TabMainFragment extends BaseTabFragment {
	private LinearLayout tabWrap;

	/**
	 * Links the indicator and the pager so that tab taps and page swipes stay in sync.
	 */
	public IndicatorViewPager indicatorHelper;
	private String tabName;
	private LayoutInflater inflater;
	TabPagerAdapter pagerAdapter;

	/**
	 * The same list instance is handed to TabPagerAdapter, so adding to it and calling
	 * notifyDataSetChanged updates the tabs.
	 */
	List<VideoCategoryBean> categories = new ArrayList<>();
	public boolean tabsVisible =true;

	@Override
	protected void onViewCreated(Bundle savedInstanceState) {
		super.onViewCreated(savedInstanceState);

		setContentView(R.layout.fragment_tabmain);
		getResources();
		final ViewPager vp = findViewById(R.id.fragment_tabmain_viewPager);
		Indicator slidingIndicator = findViewById(R.id.fragment_tabmain_indicator);
		tabWrap = findViewById(R.id.tab_wrap);
		TrStatic.applyStatusBarPadding( findViewById(R.id.tab_wrap));

		// Selected and unselected tab colors and text sizes; the scroll bar under the selected tab
		// uses the same blue.
		slidingIndicator.setOnTransitionListener(new OnTransitionTextListener().setColor(0xff2196f3
				, 0xff888888).setSize(15.599999f, 12f));
		slidingIndicator.setScrollBar(new ColorBar(requireContext(), 0xff2196f3, 4));

		// ViewPager keeps up to four pages on each side of the current one alive.
		vp.setOffscreenPageLimit(4);
		indicatorHelper = new IndicatorViewPager(slidingIndicator, vp);
		inflater = LayoutInflater.from(getApplicationContext());
		// The adapter starts with a count of 0 until the category is added and
		// notifyDataSetChanged is called below.
		pagerAdapter =new TabPagerAdapter(getChildFragmentManager(),categories);

		indicatorHelper.setAdapter(pagerAdapter);

		VideoCategoryBean vcb = new VideoCategoryBean();
		vcb.setId(1);
		vcb.setName("公开信箱");
		categories.add(vcb);

		pagerAdapter.notifyDataSetChanged();
	}

	private class TabPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
		List<VideoCategoryBean> categories = new ArrayList<>();
		public TabPagerAdapter(FragmentManager fm, List<VideoCategoryBean> categories) {
			super(fm);
			// Stores the caller's list itself, so later additions to it are visible to getCount.
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Builds a new fragment per call. MailListFragment reads the "category" argument as
			// the name used in its requests.
			Fragment fragment = new MailListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("intent_String_tabName", tabName);
			bundle.putInt("CategoryId", categories.get(position).getId());
			bundle.putString("category", categories.get(position).getName());
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// -1 is PagerAdapter.POSITION_NONE, which makes notifyDataSetChanged rebuild every
			// page instead of keeping existing ones.
			return -1;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Reuses a recycled tab view when one is passed in and inflates a new one only when
			// none is.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.tab_top, container, false);
			}

			TextView textView = (TextView) convertView;
			textView.setText(categories.get(position).getName());
			// Width is the measured text width times 1.3 plus 8 dp of padding; for example, text
			// 100 px wide gives 130 px plus 8 dp in pixels.
			textView.setWidth((int)(TrStatic.getTextWidth(textView) *1.3f)  + DensityUtil.dp2px(getApplicationContext(),8));
			return convertView;
		}
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();

		Log.d("cccc", "Fragment View将被销毁 " + this );

		// Stops delivery of scroll events once the view is gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onShow() {
		super.onShow();
		Log.d("cccc", "Fragment 显示 " + this );
	}

	@Override
	protected void onHide() {
		super.onHide();
		Log.d("cccc", "Fragment 掩藏 " + this );
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this );
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this );
	}


	public void hideTabBar(){
		tabsVisible =false;
		Logger.log(tabWrap.getY());
		// The y property is the view's top plus its translation, so animating to minus its height
		// moves the bar just above the parent's top over 500 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(tabWrap, "y", tabWrap.getY(),-tabWrap.getHeight() );
		animator.setDuration(500);
		animator.start();

	}

	public void showTabBar(){
		tabsVisible =true;
		// Returns the bar to y 0, slowing down as it arrives.
		ObjectAnimator animator = ObjectAnimator.ofFloat(tabWrap, "y", tabWrap.getY(),0);
 		animator.setInterpolator(new DecelerateInterpolator());
		animator.setDuration(500);
		animator.start();
	}

	@Subscribe
	public void onEvent(EventMessage event) {
		String message = event.getMessage();

		// indexOf greater than -1 means the message contains the key. The tabsVisible guard stops
		// every scroll callback from restarting the animation.
		if(message.indexOf("mail_list_up")>-1 && tabsVisible ){
			hideTabBar();
		}
		if(message.indexOf("mail_list_down")>-1 && !tabsVisible ){
			showTabBar();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("cccc", "Fragment 所在的Activity onDestroy " + this );
	}

}
