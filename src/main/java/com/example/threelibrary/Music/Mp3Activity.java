/*
 * Drives the song player screen. It shows the track picked by TrStatic's list and play position, a
 * two-page pager with cover art and lyrics, playback controls, and per-track actions: collect,
 * share, comment, download and add to list. onCreate binds views and builds the pager, then
 * initControls calls refreshSong, which reads the current track, fetches its detail and share info
 * when the id changes, and loads lyrics if the lyric page is showing. Base-class messages drive
 * updates: what 1 moves the seek bar, time labels, lyric position and play/pause animation, and
 * what 2 reloads the track. The Mp3Info flags decide which action buttons appear and whether a tap
 * goes ahead or shows the info's message instead.
 */
package com.example.threelibrary.Music;

import com.lxj.xpopup.interfaces.OnSelectListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.pager.ViewListPagerAdapter;

import transformer.DepthPageTransformer;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.materialiconlib.MaterialIconView;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.Mp3Info;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.LyricSettings;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TextNormalizer;
import com.example.threelibrary.view.MultiTouchViewPager;
import com.example.threelibrary.view.PlayPauseView;
import com.example.threelibrary.view.lyric.LyricView;
import com.belsatra.baselibrary.model.ShareInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

import com.lxj.xpopup.XPopup;

/**
 * 歌曲播放相关界面
 */
public class Mp3Activity extends BaseActivity implements View.OnClickListener {

	PlayPauseView playPauseView;
	MultiTouchViewPager viewPager;
	SeekBar progressBar;
	TextView positionTimeView;
	TextView durationTimeView;
	TextView songNameView;
	MaterialIconView prevButton;
	MaterialIconView nextButton;
	MaterialIconView downloadButton;
	MaterialIconView moreButton;
	AppCompatImageView backButton;
	AppCompatImageView collectButton;
	AppCompatImageView collectedButton;
	AppCompatImageView collectingButton;
	MaterialIconView shareButton;
	MaterialIconView commentButton;
	TextView lyricButton;

	private View coverView2;
	private CircleImageView coverImage;
	private LyricView lyricView;
	private View lyricPageView;
	/**
	 * Index of the selected pager page, where 0 is the cover and 1 is the lyrics. onPageSelected
	 * writes it, and refreshSong reads it to decide whether lyrics must load at once.
	 */
	private int currentPageIndex;
	private List<View> pageViews = new ArrayList<View>();
	public List<XimaMp3> ximaList = new ArrayList<XimaMp3>();
	/**
	 * Null or empty means the lyrics of the current track still have to be fetched. refreshSong
	 * resets it on each track change so loadLyric asks the server again.
	 */
	private String lyricContent = null;
	/**
	 * Starts as an empty object so the click handlers can read its flags before any detail
	 * arrives. It is later replaced by the track's cached info or by the server's response.
	 */
	Mp3Info mp3Info = new Mp3Info();
	/**
	 * Id of the track whose detail and share info were last requested. Starting empty makes the
	 * first refreshSong fetch them.
	 */
	public String lastMId = "";
	/**
	 * Set from the "hasGeci" extra in onCreate. When it is "no", initControls hides the lyric
	 * button.
	 */
	public String hasLyric = "yes";

	@Override
	public void onStorageGranted() {
		// A canDown of 2 blocks the download and shows the message supplied with the info.
		if (mp3Info.getCanDown() == 2) {
			TrStatic.showToastMessage(mp3Info.getCanDownMsg());
			return;
		}
		if (null != currentTrack) {
			// 登录或者注册，才能进行相关的操作
			if (TrStatic.checkLogin(true)) {

				// The current track is stored as JSON before the download request is made.
				extraTitle = JSON.toJSONString(currentTrack);
				DownFile downFile = new DownFile();
				downFile.setmId(mediaId);
				downFile.setDetailType(currentTrack.getDetailType());
				downFile.setFun(4);
				TrStatic.recordEvent("downMp3", "downMp3");
				TrStatic.fetchDownloadInfo(downFile, castActivity);
			}
		} else {
			TrStatic.showToastMessage("系统错误，请稍后下载");
		}
	}

	/**
	 * 1 shows the filled collected icon and hides the plain one. Any other value, such as 2 for
	 * cancel, shows the plain icon.
	 */
	public void setCollectedState(int collected) {
		if (collected == 1) {
			findViewById(R.id.collectIv).setVisibility(View.GONE);
			findViewById(R.id.collectIvEd).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.collectIv).setVisibility(View.VISIBLE);
			findViewById(R.id.collectIvEd).setVisibility(View.GONE);
		}
	}

	/**
	 * The icon is flipped before the request is sent, so the UI reflects the new state at once.
	 * Status 1 collects the track and 2 cancels the collection, as the click handlers use it.
	 */
	public void collectSong(int status) {
		setCollectedState(status);
		CollectBean collectBean = new CollectBean();
		collectBean.setCollectType(4);
		collectBean.setCollectId(mediaId);
		collectBean.setCoverImg(currentTrack.getCoverLarge());
		collectBean.setSummary(currentTrack.getTitle());
		collectBean.setStatus(status);
		collectBean.setDetailType(currentTrack.getDetailType());
		collectBean.setTitle(currentTrack.getTitle());
		TrStatic.collect(collectBean);
	}

	/**
	 * 进行界面数据刷新
	 * 
	 * 如果在进入界面的时候,播放列表已经为空,那么执行退出操作
	 */
	@Override
	public void handleMessage2(Message msg) {
		// what 2 forces a full track reload. what 1 is the periodic position update handled below.
		if (msg.what == 2) {
			refreshSong();
		}
		if (msg.what == 1) {
			// An empty service playlist leaves nothing to show, so the screen closes before
			// touching any track data.
			if (musicService.getPlaylist().size() == 0) {
				finish();
				return;
			}
			// 进行界面相关设置
			if (null == currentTrack) {
				refreshSong();
			}
			// backEnabled is false for one second after a seek, which stops updates from pulling
			// the bar back to the old position.
			if (null != progressBar && duration != 0 && backEnabled) {
				if(null!=lyricView){
					lyricView.setCurrentTimeMillis(position);
				}
				if(null!=progressBar){
					// The product is computed in long arithmetic, so millisecond values times 100
					// cannot overflow int. For example, position 45000 and duration 180000 give
					// 4500000 / 180000 = 25.
					progressBar.setProgress((int) (position * 100L / duration));
				}
				// Within the last second the label shows the full duration. For example, position
				// 179500 and duration 180000 show 180 seconds rather than 179.
				if (duration - position < 1000 && duration > position) {
					positionTimeView.setText(TextNormalizer
							.formatTime((int) (duration / 1000)));
				} else {
					positionTimeView.setText(TextNormalizer
							.formatTime((int) (position / 1000)));
				}
				durationTimeView
						.setText(TextNormalizer.formatTime((int) (duration / 1000)));
			}

			// The animation is only switched when its state differs from playback, so repeated
			// ticks do not restart it.
			if (playing) {
				if (!playPauseView.isPlaying()) {
					playPauseView.playAnimation();
				}
			} else {
				if (playPauseView.isPlaying()) {
					playPauseView.pauseAnimation();
				}
			}
		}
		super.handleMessage2(msg);
	}

	/**
	 * Fetches lyrics from the server only when none are cached. isApply is passed through so
	 * applyLyric knows whether to restyle the view.
	 */
	public void loadLyric(final boolean isApply) {
		if (StringUtils2.isEmpty(lyricContent)) {
			RequestParams params;
			params = TrStatic.createRequest("/newChangshiLrc");
			params.addQueryStringParameter("mId", currentTrack.getmId());
			params.addQueryStringParameter("fun", currentTrack.getFun() + "");
			params.addQueryStringParameter("detailType",
					currentTrack.getDetailType());
			TrStatic.requestGet(params, new TrStatic.HttpCallback() {

				@Override
				public void onSuccess(String data, int resultCount) {
					ResultBean serverData = JsonParser.parse(data,
							XimaMp3.class);
					// The lyric text comes back in the result's msg field rather than in its data.
					lyricContent = serverData.getMsg();
					applyLyric(isApply);
				}

				@Override
				public void onError(Throwable t, boolean isOnCallback) {
					lyricView.setLyricContent("");
				}

				@Override
				public void onCancelled(
						org.xutils.common.Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}

			});
		} else {
			// Cached lyrics are re-applied with styling, whatever isApply was.
			applyLyric(true);
		}
	}

	/**
	 * Requests the track's Mp3Info, which holds the collect state and the permission flags for
	 * each action.
	 */
	public void loadMp3Detail() {
		RequestParams params;
		params = TrStatic.createRequest(TrStatic.npiUrl + "/mp3detail");
		params.addQueryStringParameter("mId", currentTrack.getmId());
		params.addQueryStringParameter("detailType",
				currentTrack.getDetailType());
		params.addQueryStringParameter("fun", currentTrack.getFun() + "");
		TrStatic.requestGet(params, new TrStatic.HttpCallback() {

			@Override
			public void onSuccess(String data, int resultCount) {
				ResultBean serverData = JsonParser.parse(data, Mp3Info.class);
				// Hides the loading icon, then restores the real collect icon through
				// setCollectedState.
				findViewById(R.id.collectIvIng).setVisibility(View.GONE);
				mp3Info = (Mp3Info) serverData.getData();
				//收藏的状态
				setCollectedState(mp3Info.getCollected());
				updateActionVisibility(mp3Info);
			}

			@Override
			public void onError(Throwable t, boolean isOnCallback) {
				// On failure only the loading icon stays visible. Tapping it shows a toast and
				// calls this method again.
				findViewById(R.id.collectIvIng).setVisibility(View.VISIBLE);
				findViewById(R.id.collectIvEd).setVisibility(View.GONE);
				findViewById(R.id.collectIv).setVisibility(View.GONE);
			}

			@Override
			public void onCancelled(
					org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

		});
	}

	/**
	 * With showInfo false, as in refreshSong, the share info is only prefetched for the track. A
	 * tap passes true.
	 */
	public void shareMp3(Boolean showInfo) {
		ShareInfo si = new ShareInfo();
		si.setmId(currentTrack.getmId());
		si.setFun(4);
		si.setDetailType(currentTrack.getDetailType());
		TrStatic.fetchShareInfo(showInfo, si, castActivity);
	}

	public void refreshSong() {
		lyricContent = null;
		// The track is chosen from TrStatic's list at its play position. An index past the end
		// only shows a toast.
		ximaList = TrStatic.getXimaList();
		int pos = TrStatic.getPlayPosition();
		if (null != ximaList && ximaList.size() > pos) {
			currentTrack = ximaList.get(pos);
			mediaId = currentTrack.getmId();
			if (currentTrack.getMp3Info() != null) {
				mp3Info = currentTrack.getMp3Info();
			}
			// The track's cached info may be null, in which case the buttons keep their state
			// until loadMp3Detail returns.
			updateActionVisibility(currentTrack.getMp3Info());
			// Detail and share info are fetched only when the id differs from lastMId. A null id
			// always takes the fetching branch.
			if(null!=currentTrack.getmId()&&lastMId.equals(currentTrack.getmId())){ 	
			}else{
				lastMId = currentTrack.getmId();
				loadMp3Detail();
				shareMp3(false);
			}
			songNameView.setText(currentTrack.getName());
			TrStatic.loadImageDefault(coverImage,
					currentTrack.getCoverMiddle());
			// On the cover page, lyrics are deferred until the user swipes to the lyric page.
			if (currentPageIndex == 1) {
				loadLyric(true);
			}
		} else {
			TrStatic.showToastMessage("音乐列表有误");
		}
	}

	/**
	 * Each flag equal to 1 shows its button, and any other value hides it. A null info returns
	 * without changing anything.
	 */
	public void updateActionVisibility(Mp3Info mp3Info) {
		if (null == mp3Info) {
			return;
		}
		
		// 是否允许评论
		if (mp3Info.getCanCommit() == 1) {
			findViewById(R.id.songCommentTv).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.songCommentTv).setVisibility(View.GONE);
		}

		// 是否允许歌词
		if (mp3Info.getCanGeCi() == 1) {
			findViewById(R.id.geci).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.geci).setVisibility(View.GONE);
		}
		// 是否允许分享
		if (mp3Info.getCanShare() == 1) {
			findViewById(R.id.shareIv).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.shareIv).setVisibility(View.GONE);
		}
		
		// 是否允许下载
		if (mp3Info.getCanDown() == 1) {
			findViewById(R.id.downloadIv).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.downloadIv).setVisibility(View.GONE);
		}

		// 是否允许收藏
		if (mp3Info.getCanCollect() == 1) {
			findViewById(R.id.collect_wrap).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.collect_wrap).setVisibility(View.GONE);
		}
		
	}

	public void initControls() {
		refreshSong();
		initPlayer();
		
		// 是否允许歌词
		if(hasLyric.equals("no")){
			findViewCompat(R.id.geci).setVisibility(View.GONE);
		}
	
		// initControls runs after bindViews, so this listener replaces the activity listener for
		// the previous button. The same holds for the next button below.
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 means there is no earlier item, so only a toast is shown. If
				// musicService is null, nothing happens.
				if (null == musicService) {
					return;
				}
				// Index 0 means there is no earlier item, so only a toast is shown.
				if (musicService.getIndex() == 0) {
					TrStatic.showToastOn(activity, "前面没有更多视频了");
				} else {
					musicService.playPrevious();
					refreshSong();
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != musicService) {
					// Unlike the previous button, no boundary check is done here; what happens at
					// the end of the list depends on the service.
					musicService.playNext();
					refreshSong();
				}
			}
		});
		refreshSong();
		super.onStart();
	}

	public void bindViews() {
		playPauseView = findViewById(R.id.playPauseIv);
		backButton = findViewById(R.id.backIv);
		moreButton = findViewById(R.id.songMore);
		collectButton = findViewById(R.id.collectIv);
		collectedButton = findViewById(R.id.collectIvEd);
		collectingButton = findViewById(R.id.collectIvIng);
		shareButton = findViewById(R.id.shareIv);
		commentButton = findViewById(R.id.songCommentTv);
		lyricButton = findViewById(R.id.geci);
		viewPager = findViewById(R.id.viewPager);
		progressBar = findViewById(R.id.progressSb);
		positionTimeView = findViewById(R.id.position_time);
		durationTimeView = findViewById(R.id.duration_time);
		songNameView = findViewById(R.id.xiqu_name);
		prevButton = findViewById(R.id.pr_btn);
		nextButton = findViewById(R.id.next_btn);
		downloadButton = findViewById(R.id.downloadIv);
		playPauseView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		collectedButton.setOnClickListener(this);
		collectingButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		lyricButton.setOnClickListener(this);
		viewPager.setOnClickListener(this);
		progressBar.setOnClickListener(this);
		positionTimeView.setOnClickListener(this);
		durationTimeView.setOnClickListener(this);
		songNameView.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
	}

	/**
	 * Handles clicks on the bound views. The previous and next buttons are excluded because
	 * initControls gives them their own listeners.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.playPauseIv) {
			if (musicService != null) {
				if (playPauseView.isPlaying()) {
					musicService.pause();

				} else {
					musicService.play();
				}
			}
			// The animation call runs whether or not musicService exists, after the toggle.
			playPauseView.playAnimation();
		} else if (viewId == R.id.backIv) {
			finish();
		} else if (viewId == R.id.songMore) {
			 showMoreMenu();
		} else if (viewId == R.id.downloadIv) {
			canDownLoad();
		} else if (viewId == R.id.collectIv) {
			// A canCollect of 2 refuses the action and shows the message supplied with the info.
			// Share and comment follow the same rule.
			if (mp3Info.getCanCollect() == 2) {
				TrStatic.showToastMessage(mp3Info.getCanCollectMsg());
				return;
			}
			collectSong(1);
			TrStatic.showToastMessage("已收藏");
		} else if (viewId == R.id.collectIvEd) {
			collectSong(2);
			TrStatic.showToastMessage("取消收藏");
		} else if (viewId == R.id.collectIvIng) {
			TrStatic.showToastMessage("网络不好,请稍后操作");
			loadMp3Detail();
		} else if (viewId == R.id.shareIv) {
			if (mp3Info.getCanShare() == 2) {
				TrStatic.showToastMessage(mp3Info.getCanShareMsg());
				return;
			}
			shareMp3(true);
		} else if (viewId == R.id.songCommentTv) {
			if (mp3Info.getCanCommit() == 2) {
				TrStatic.showToastMessage(mp3Info.getCanCommitMsg());
				return;
			}
		    Intent intent = new Intent();
			intent.setClass(activity, SuperDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", 0);
			bundle.putString("mId", currentTrack.getmId());
			bundle.putString("title", currentTrack.getTitle() + "的评论");
			bundle.putString("detailType", currentTrack.getDetailType());
			bundle.putBoolean("progressViewStatus", false);
			bundle.putString("webUrl", currentTrack.getCommentWebUrl());
			// fun 4 is the same value that this class sends with download, share and add-to-list
			// requests.
			bundle.putInt("fun", 4);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (viewId == R.id.geci) {
			if (null != viewPager) {
				// Page 1 is the lyric page. Selecting it triggers onPageSelected, which loads the
				// lyrics.
				viewPager.setCurrentItem(1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_player_yinyue);
		// The order below matters: bindViews must find viewPager before setupPager uses it.
		// setupPager must create coverImage and lyricView before initControls calls refreshSong,
		// which writes to them.
		setupWithCover(this, true);
		if (null != extras) {
			hasLyric = extras.getString("hasGeci", "yes");
		}
		// 进行正常界面初始化
		bindViews();
		setupPager();
		initControls();
		progressBar.setOnSeekBarChangeListener(new ProgressSeekListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化封面和歌词页面
	 */
	public void setupPager() {
		// Pages are inflated against viewPager without attaching them, and the adapter adds them
		// later.
		coverView2 = LayoutInflater.from(this).inflate(
				R.layout.frag_player_coverview, viewPager, false);
		pageViews.add(coverView2);
		lyricPageView = LayoutInflater.from(this).inflate(
				R.layout.frag_player_lrcview, viewPager, false);
		pageViews.add(lyricPageView);
		coverImage = coverView2.findViewById(R.id.civ_cover);
		lyricView = lyricPageView.findViewById(R.id.lyricShow);

		TextView quality = coverView2.findViewById(R.id.tv_quality);

		coverView2.findViewById(R.id.tv_sound_effect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		ViewListPagerAdapter adapter = new ViewListPagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(false, new DepthPageTransformer());
		// A limit of 2 keeps both pages alive, so lyricView stays valid while the cover page is
		// shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPageIndex = position;
				// Any page other than the cover loads lyrics. loadLyric only contacts the server
				// when nothing is cached.
				if (position != 0) {
					loadLyric(true);
				}
			}
		});
	}
	
	public void showMoreMenu() {
		new XPopup.Builder(activity)
		.dismissOnTouchOutside(true)
		.asCenterList("更多操作",new String[]{"添加到歌单"} , new OnSelectListener() {
			
			@Override
			public void onSelect(int idx, String desc) {
				// The choice is matched by its text, since the list holds only this one entry.
				if("添加到歌单".equals(desc)){
					SuperBean bean = new SuperBean();
					bean.setFun(4);
					bean.setmId(mediaId);
					bean.setTitle("添加到歌单");
					bean.setCreate_title("新建歌单");
 					showFolderPopup(bean);
				}
				
			}
		}).show();
	}

	/**
	 * Styling from LyricSettings and touch handling are set only when isApply is true. The content
	 * is always replaced.
	 */
	public void applyLyric(boolean isApply) {
		if (isApply) {
			lyricView.setTextSize(LyricSettings.getTextSize());
			lyricView.setHighLightTextColor(LyricSettings.getHighLightColor());
			lyricView.setTouchable(true);
		}
		lyricView.setLyricContent(lyricContent);
	}

	private class ProgressSeekListener implements
			android.widget.SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// backEnabled is cleared before seeking so tick updates pause. A background thread
			// sets it back after one second.
			if (null != musicService) {
				backEnabled = false;
				// The value passed is the bar's progress, which handleMessage2 writes as a
				// percentage of the duration.
				musicService.seekTo(seekBar.getProgress());
				// 拖动结束一秒后再恢复进度刷新
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							backEnabled = true;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
}
