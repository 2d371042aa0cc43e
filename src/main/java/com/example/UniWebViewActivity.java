/*
 * Hosts a uni-app page through WebDetailHelper with the event bus turned on. onCreate reads title
 * and webUrl, hides the toolbar when the title is "0", maps dev-server URLs to bundled assets
 * outside debug, and attaches a TitleCallback before starting the helper. handleEvent passes event
 * codes 10013, 10027, 10029 and 10030 on to the helper. The back button and the back key send the
 * task to the back instead of finishing. onActivityResult answers the WebView file choosers and
 * turns picked images into an upload screen.
 */
package com.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.widget.Toolbar;

import app.detail.WebDetailHelper;
import log.Logger;
import app.server.ActivityManager;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.filepicker.FileUploadActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

public class UniWebViewActivity extends BaseActivity {
	/**
	 * Set by TitleCallback when the helper reports code 110022.
	 */
	String lastUrl;
	/**
	 * Written by TitleCallback and read by TitleUpdater to refresh the toolbar.
	 */
	String title = "";
	WebDetailHelper webHelper = null;

	private ValueCallback<Uri> uploadCallback;

	private ValueCallback<Uri[]> uploadCallbackArray;
	private String webUrl = "http://site.example?id=1";

	/**
	 * Replaced with the picked paths whenever request 3 returns with data.
	 */
	List<String> selectedPictures = new ArrayList();

	@Override
	public void active_back(View view) {
		// The task moves to the back and the activity leaves ActivityManager, but it is not
		// finished, so this instance and its page stay alive.
		moveToBack(true);
		ActivityManager.getInstance().removeActivity(this);
	}

	@Override
	public void handleEvent(EventMessage messageFromOK) {
		// Code 10013 carries a URL for the helper to load. moveToBack posts this same code with
		// the loading page.
		if (messageFromOK.getCode().intValue() == 10013 && this.webHelper != null) {
			String uUrl = messageFromOK.getData().toString();
			Logger.logWithTag("uUrl-->", uUrl);
			this.webHelper.loadUrl(uUrl);
		}
		if (messageFromOK.getCode().intValue() == 10027) {
			SuperBean bean = (SuperBean) messageFromOK.getData();
			bean.getLat();
			bean.getLng();
			// The whole message is forwarded unchanged to the page.
			this.webHelper.sendEvent(messageFromOK);
		}
		if (messageFromOK.getCode().intValue() == 10029) {
			// Codes 10029 and 10030 are repackaged into a new message with the same code and path
			// list. 10030 is also the EventCode that openFileUpload gives FileUploadActivity.
			List<String> picker10029Pathes = (List) messageFromOK.getData();
			EventMessage picketMsg = new EventMessage();
			picketMsg.setData(picker10029Pathes);
			picketMsg.setCode(10029);
			this.webHelper.sendEvent(picketMsg);
		}
		if (messageFromOK.getCode().intValue() == 10030) {
			List<String> picker10030Pathes = (List) messageFromOK.getData();
			EventMessage picketMsg = new EventMessage();
			picketMsg.setData(picker10030Pathes);
			picketMsg.setCode(10030);
			this.webHelper.sendEvent(picketMsg);
		}
		// The base class still sees every event after the codes above are handled.
		super.handleEvent(messageFromOK);
	}

	public void moveToBack(Boolean isClose) {
		// Passing true lets the task move back even when this activity is not its root.
		moveTaskToBack(isClose.booleanValue());
		String tiao = AppConfig.uniAppUrl + "#/pages/three/loading";
		TrStatic.postEventWithData(10013, tiao);
	}

	public void openFileUpload() {
		Intent uploadIntent = new Intent();
		uploadIntent.setClass(this.activity, FileUploadActivity.class);
		Bundle bundleMsg = new Bundle();
		String src = "";
		// Joins the paths with commas and no trailing comma. For example, [a, b, c] gives "a,b,c"
		// and an empty list gives "".
		for (int i = 0; i < this.selectedPictures.size(); i++) {
			if (i == this.selectedPictures.size() - 1) {
				src = src + this.selectedPictures.get(i);
			} else {
				src = src + this.selectedPictures.get(i) + ",";
			}
		}
		bundleMsg.putInt("EventCode", 10030);
		bundleMsg.putInt("publish_circle_mode", 2);
		bundleMsg.putString("publish_pic_list", src);
		uploadIntent.putExtras(bundleMsg);
		startActivity(uploadIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 1 feeds the single-Uri chooser. Request 3 with data starts the upload screen.
		// Request 2 feeds the array chooser, but only while a callback is pending.
		if (requestCode == 1) {
			if (this.uploadCallback == null && this.uploadCallbackArray == null) {
				return;
			}
			Uri result = this.webHelper.getResultUri(intent);
			ValueCallback<Uri> valueCallback = this.uploadCallback;
			if (valueCallback != null) {
				valueCallback.onReceiveValue(result);
				this.uploadCallback = null;
			}
		} else if (requestCode != 2) {
			// Among codes other than 1 and 2, only request 3 with a non-null intent is acted on.
			if (requestCode == 3 && intent != null) {
				new ArrayList();
				this.selectedPictures = TrStatic.getPickedPaths(intent);
				openFileUpload();
			}
		} else if (this.uploadCallback == null && this.uploadCallbackArray == null) {
		} else {
			// Works the same way as the array branch in JustWebViewActivity: an empty array for a
			// null result, and the callback is cleared after delivery or on error.
			try {
				Uri result = this.webHelper.getResultUri(intent);
				if (result == null) {
					this.uploadCallbackArray.onReceiveValue(new Uri[0]);
					this.uploadCallbackArray = null;
				} else if (this.uploadCallbackArray != null) {
					this.uploadCallbackArray.onReceiveValue(new Uri[]{result});
					this.uploadCallbackArray = null;
				}
			} catch (Exception e) {
				this.uploadCallbackArray = null;
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.useEventBus = true;
		setContentView(R.layout.activity_just_webview);
		initActivity(this);
		WebDetailHelper webDetailHelper = new WebDetailHelper(this.activity, null);
		this.webHelper = webDetailHelper;
		// uniMode is set before start() so the helper runs in that mode from the start.
		webDetailHelper.uniMode = true;
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (this.extras != null) {
			this.title = this.extras.getString("title", "");
			this.webUrl = this.extras.getString("webUrl", "");
			// A title of exactly "0" hides the toolbar, yet the "0" is still set as its title
			// below.
			if ("0".equals(this.title) && toolbar != null) {
				toolbar.setVisibility(View.GONE);
			}
		}
		toolbar.setTitle(this.title);
		this.webHelper.setItemId(this.itemId);
		Logger.log("webUrl----->" + this.webUrl);
		// Outside dev mode, pages from the local dev server are served from the bundled assets
		if (!AppConfig.debug && this.webUrl.indexOf("http://192.168.") > -1) {
			String localIpUrlPre = "http://" + AppConfig.flags.getIp() + ":8082/#/pages";
			String localIpProdUrlPre = "file:///android_asset/h5/index.html#/pages";
			this.webUrl = this.webUrl.replace(localIpUrlPre, localIpProdUrlPre);
		}
		this.webHelper.setUrl(this.webUrl);
		// The toolbar is handed over here so titles reported later by the page can reach it.
		this.webHelper.setDataListener(new TitleCallback(this, toolbar));
		this.webHelper.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press on key-down is consumed and does the same thing as active_back. Other keys
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			moveToBack(true);
			ActivityManager.getInstance().removeActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The helper is torn down before the base activity's destroy runs.
		this.webHelper.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void postResultBean(ResultBean<SuperBean> result) {
		super.postResultBean(result);
	}
}
