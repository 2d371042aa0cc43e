/*
 * Hosts a web page driven by WebDetailHelper. onCreate reads a title and a URL from the extras,
 * falling back to 详情 and an empty string. It then sets the helper to mode 0 with the item id and
 * URL, starts it, and keeps the WebView the helper creates. onActivityResult hands a file chooser
 * result back to the pending upload callback: request 1 goes to the single-Uri callback and
 * request 2 to the array callback. Each callback is cleared after one delivery.
 */
package com.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;

import app.detail.WebDetailHelper;

public class JustWebViewActivity extends BaseActivity {
	private WebView webView;

	private ValueCallback<Uri> uploadCallback;

	private ValueCallback<Uri[]> uploadCallbackArray;
	private String title = "详情";
	private String webUrl = "http://site.example?id=1";
	WebDetailHelper webHelper = null;

	@Override
	public void active_back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// When neither upload callback is pending, there is nothing to answer, so the result is
		// ignored.
		if (this.uploadCallback == null && this.uploadCallbackArray == null) {
			return;
		}
		if (requestCode == 1) {
			Uri result = this.webHelper.getResultUri(intent);
			ValueCallback<Uri> valueCallback = this.uploadCallback;
			if (valueCallback != null) {
				valueCallback.onReceiveValue(result);
				this.uploadCallback = null;
			}
		} else if (requestCode == 2) {
			try {
				Uri result = this.webHelper.getResultUri(intent);
				// A null result is still answered, with an empty array, so the page is not left
				// waiting on the chooser.
				if (result == null) {
					this.uploadCallbackArray.onReceiveValue(new Uri[0]);
					this.uploadCallbackArray = null;
				} else if (this.uploadCallbackArray != null) {
					this.uploadCallbackArray.onReceiveValue(new Uri[]{result});
					this.uploadCallbackArray = null;
				}
			} catch (Exception e) {
				// On any exception the array callback is dropped and the stack trace is printed.
				this.uploadCallbackArray = null;
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_just_webview);
		initActivity(this);
		// The helper is built after initActivity(this) and before this.activity, extras and itemId
		// are read below.
		this.webHelper = new WebDetailHelper(this.activity, null);
		if (this.extras != null) {
			this.title = this.extras.getString("title", "详情");
			this.webUrl = this.extras.getString("webUrl", "");
		}
		((Toolbar) findViewById(R.id.toolbar)).setTitle(this.title);
		this.webHelper.setMode(0);
		this.webHelper.setItemId(this.itemId);
		this.webHelper.setUrl(this.webUrl);
		this.webHelper.start();
		// The WebView is read only after start(), since it is taken from the helper.
		this.webView = this.webHelper.webView;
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
	protected void onDestroy() {
		super.onDestroy();
	}
}
