/*
 * Receives data results from the web helper for UniWebViewActivity. Code 110021 stores the data as
 * the activity title and queues a TitleUpdater to show it on the toolbar. Code 110022 stores the
 * data as the activity's lastUrl.
 */
package com.example;

import androidx.appcompat.widget.Toolbar;

import app.detail.BaseDetailPresenter;

import com.example.threelibrary.util.ApiResult;

import org.xutils.x;

class TitleCallback implements BaseDetailPresenter.DataListener {
	final UniWebViewActivity activity;
	final Toolbar toolbar;

	TitleCallback(UniWebViewActivity activity, Toolbar toolbar) {
		this.activity = activity;
		this.toolbar = toolbar;
	}

	@Override
	public void onLoaded(ApiResult apiResult) {
		if (apiResult.getCode().intValue() == 110021) {
			this.activity.title = apiResult.getData().toString();
			// The toolbar change is queued as a task with zero delay instead of being made inside
			// this listener.
			x.task().postDelayed(new TitleUpdater(this), 0L);
		}
		if (apiResult.getCode().intValue() == 110022) {
			this.activity.lastUrl = apiResult.getData().toString();
		}
	}
}
