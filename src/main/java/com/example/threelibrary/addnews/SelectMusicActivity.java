/*
 * Lets the user pick a background music track from a server-supplied list and previews the track
 * when its row is tapped. initData replaces musicList with the fetched list, and MusicAdapter
 * reads that field directly on every call. A row tap clears every item's check and prepareOK
 * flags, checks the tapped item, and calls playMusic, which releases any previous player before
 * building a new one. Each item's prepareOK flag drives its row's progress bar. The flag becomes
 * true 500 ms after playback starts, at once for an empty URL, or on any failure. The activity
 * owns the single MediaPlayer and releases it in onDestroy.
 */
package com.example.threelibrary.addnews;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.MusicListBean;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.loading.LoadingView;

import task.ThreadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SelectMusicActivity extends BaseActivity implements View.OnClickListener{
	private MusicAdapter adapter;
	private ListView listView;
	/**
	 * Replaced wholesale when the list arrives; because the adapter reads this field on each call,
	 * notifyDataSetChanged is enough to show the new list.
	 */
	private List<MusicListBean.ResultBean> musicList = new ArrayList<>();
	public MediaPlayer mediaPlayer;
	/**
	 * -1 means no row has been tapped yet; it lets a repeat tap on the playing row skip restarting
	 * playback.
	 */
	private int playingPosition = -1;
	/**
	 * audioUrl and audioName record the last newly tapped track and are set right after its
	 * playback is started.
	 */
	private String audioUrl;
	private String audioName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addnews_activity_select_music);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and frees the preview player so audio does not outlive the screen.
		releasePlayer();
	}

	private void initViews() {
		LoadingView loadingButton = findView(R.id.music_loading);
		listView = findView(R.id.music_listview);
		// The adapter is created before initData runs, so the request callback always has an
		// adapter to notify.
		listView.setAdapter(adapter = new MusicAdapter());
	}

	private void initData() {
		// The background music to choose from comes from the server; the spinner shows until it does.
		TrStatic.requestGet(TrStatic.createRequest(TrStatic.apiUrl + "/bgmList"), new TrStatic.HttpCallback() {
			@Override
			public void onSuccess(String result, int status) {
				List<MusicListBean.ResultBean> list = JsonParser.parseList(result, MusicListBean.ResultBean.class).getDataList();
				// A null parsed list leaves the current list, empty at first, in place; the
				// spinner is hidden in either case.
				if (list != null) {
					musicList = list;
					adapter.notifyDataSetChanged();
				}
				findView(R.id.music_loading).setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				findView(R.id.music_loading).setVisibility(View.GONE);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	class MusicAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MusicAdapter() {
			inflater = LayoutInflater.from(SelectMusicActivity.this);
		}

		@Override
		public int getCount() {
			return musicList == null ? 0 : musicList.size();
		}

		@Override
		public Object getItem(int position) {
			return musicList == null ? null : musicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View-holder pattern: findViewById runs only when a row is first inflated, and
			// recycled rows reuse the cached views from the tag.
			MusicItemHolder holder = null;
			if (convertView == null) {
				holder = new MusicItemHolder();
				convertView = inflater.inflate(R.layout.addnews_item_music_list, parent, false);
				holder.nameText = (TextView) convertView.findViewById(R.id.music_name);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.music_check);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_music_lay);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.music_progress);
				convertView.setTag(holder);
			} else {
				holder = (MusicItemHolder) convertView.getTag();
			}
			// Both branches set every styled view because a recycled row still carries the
			// previous row's check mark, colours and spinner.
			if (musicList.get(position).isCheck()) {
				holder.nameText.setTextColor(getResources().getColor(R.color.action_bar_color));
				holder.itemLayout.setBackground(getResources().getDrawable(R.drawable.music_item_bg));
				holder.checkIcon.setVisibility(View.VISIBLE);
				// The spinner shows only on the checked row until its prepareOK flag turns true.
				holder.progressBar.setVisibility(musicList.get(position).isPrepareOK() ? View.GONE : View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.nameText.setTextColor(getResources().getColor(R.color.black_new));
				holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
				holder.checkIcon.setVisibility(View.GONE);
			}
			holder.nameText.setText(musicList.get(position).getBgmName());
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: row 0 is playing and row 2 is tapped, so all flags are cleared, row
					// 2 is checked, and playMusic(url, 2) runs before playingPosition becomes 2;
					// tapping row 2 again changes nothing.
					if (position != playingPosition) {
						for (MusicListBean.ResultBean item : musicList) {
							item.setCheck(false);
							item.setPrepareOK(false);
						}
						musicList.get(position).setCheck(true);
						playMusic(musicList.get(position).getBgmUrl(), position);
						audioUrl = musicList.get(position).getBgmUrl();
						audioName = musicList.get(position).getBgmName();
						MusicAdapter.this.notifyDataSetChanged();
					}
					playingPosition = position;
				}
			});
			return convertView;
		}


	}

	/**
	 * 播放音乐
	 *
	 * @param url 音乐地址
	 */

	public void playMusic(String url, final int position) {
		try {
			// Releasing first keeps a single player alive; otherwise the previous track would keep
			// playing alongside the new one.
			releasePlayer();
			// An empty URL creates no player, but the row is still marked prepared so its spinner
			// goes away.
			if (TextUtils.isEmpty(url)) {
				musicList.get(position).setPrepareOK(true);
				adapter.notifyDataSetChanged();
				return;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Returning true marks the error as handled, so MediaPlayer does not go on to call a
			// completion listener.
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					onPlayFailed(position);
					return true;
				}
			});
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
					// The delay keeps the spinner up briefly after audio starts; the captured
					// position makes sure the flag is set on the row that started playing.
					ThreadUtil.runDelayed(new Runnable() {
						@Override
						public void run() {
							musicList.get(position).setPrepareOK(true);
							adapter.notifyDataSetChanged();
						}
					}, 500);
				}
			});

		} catch (IllegalArgumentException e) {
			// Every exception from setDataSource or the player setup takes the same path as a
			// player error, via onPlayFailed.
			e.printStackTrace();
			onPlayFailed(position);
		} catch (SecurityException e) {
			e.printStackTrace();
			onPlayFailed(position);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onPlayFailed(position);
		} catch (IOException e) {
			e.printStackTrace();
			onPlayFailed(position);
		}
	}

	/**
	 * Shows a message and marks the row prepared, so its spinner hides while the row stays
	 * checked.
	 */
	public void onPlayFailed(int position) {
		storeSetting("播放失败");
		musicList.get(position).setPrepareOK(true);
		adapter.notifyDataSetChanged();

	}

	public void releasePlayer() {
		if (mediaPlayer != null) {
			// pause and stop throw IllegalStateException when the player is not started or
			// prepared (for example while still preparing); catching it lets release still run.
			try {
				mediaPlayer.pause();
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			// Clearing the field makes later calls, such as the one in onDestroy, do nothing.
			mediaPlayer = null;
		}
	}

	class MusicItemHolder {
		TextView nameText;
		ImageView checkIcon;
		LinearLayout itemLayout;
		ProgressBar progressBar;
	}
}
