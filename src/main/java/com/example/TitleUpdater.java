/*
 * While the activity is alive, puts its title on the toolbar, using 详情 when the title is empty.
 */
package com.example;

import com.example.threelibrary.util.StringUtil;

class TitleUpdater implements Runnable {
	final TitleCallback callback;

	TitleUpdater(TitleCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (this.callback.activity.activityAlive) {
			if (StringUtil.isEmpty(this.callback.activity.title)) {
				this.callback.activity.title = "详情";
			}
			this.callback.toolbar.setTitle(this.callback.activity.title);
		}
	}
}
