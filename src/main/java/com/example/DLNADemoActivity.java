/*
 * A demo screen for DLNA casting. The start_search button starts a device search and remembers the
 * device most recently reported as added. The start_cast button sends a fixed sample video to that
 * device, or shows a toast when no device has been found yet. The cast service is bound in onStart
 * and unbound in onStop, so searching and casting happen while the screen is between those two
 * calls.
 */
package com.example;

import android.os.Bundle;
import android.view.View;

import com.android.cast.dlna.dmc.DLNACastManager;
import com.android.cast.dlna.dmc.OnDeviceRegistryListener;
import com.android.cast.dlna.dmc.control.ICastInterface;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CastObject;
import com.example.threelibrary.util.TrStatic;

import org.fourthline.cling.model.meta.Device;

public class DLNADemoActivity extends BaseActivity {
	/**
	 * Stays null until the first device is reported. Each later device that is added replaces the
	 * previous one.
	 */
	Device selectedDevice;

	@Override
	public void active_back(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dlan_demo);
		setupWithCover(this, true);
		// Every listener has an empty body, so each one keeps its interface's default behaviour.
		DLNACastManager.getInstance().registerActionCallbacks(new ICastInterface.CastEventListener() {
		}, new ICastInterface.PlayEventListener() {
		}, new ICastInterface.PauseEventListener() {
		}, new ICastInterface.StopEventListener() {
		}, new ICastInterface.SeekToEventListener() {
		});
		findViewById(R.id.start_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DLNACastManager.getInstance().search(null, 60);
				// The listener is registered right after the search starts, and a new one is added
				// on every click.
				DLNACastManager.getInstance().registerDeviceListener(new OnDeviceRegistryListener() {
					@Override
					public void onDeviceAdded(Device device) {
						// The device found is the one cast to.
						selectedDevice = device;
					}
				});
			}
		});
		findViewById(R.id.start_cast).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without this guard a cast would be attempted with no target, so the user is told
				// the device is empty instead.
				if (DLNADemoActivity.this.selectedDevice == null) {
					TrStatic.showToast("device为空");
				} else {
					DLNACastManager.getInstance().cast(DLNADemoActivity.this.selectedDevice, CastObject.CastVideo.newInstance("https://www.w3school.com.cn/example/html5/mov_bbb.mp4", "只是id", "这是标题"));
				}
			}
		});
	}

	@Override
	protected void onStart() {
		// Binding here pairs with the unbind in onStop, which keeps the service bound only while
		// the screen is started.
		DLNACastManager.getInstance().bindCastService(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		DLNACastManager.getInstance().unbindCastService(this);
		super.onStop();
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
