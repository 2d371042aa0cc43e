// Stand-in for the DLNA-Cast library (not served; a DLNA device is a device). The cast service is
// bound while a screen uses it; a search finds the one stand-in device on this "network", a TV that
// keeps what is cast to it (Device.getPlayed). Listeners hear on the main thread.
package com.android.cast.dlna.dmc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.cast.dlna.dmc.control.ICastInterface;
import com.example.threelibrary.model.CastObject;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

public class DLNACastManager {
    /** The one device that answers a search here. */
    public static final Device TV = new Device("客厅的电视");
    private static final DLNACastManager INSTANCE = new DLNACastManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnDeviceRegistryListener> deviceListeners = new ArrayList<>();
    private final List<Device> found = new ArrayList<>();
    private ICastInterface.CastEventListener castListener;
    private int bound;

    public static DLNACastManager getInstance() {
        return INSTANCE;
    }

    public void bindCastService(Context context) {
        bound++;
    }

    public void unbindCastService(Context context) {
        bound = Math.max(0, bound - 1);
    }

    public void registerActionCallbacks(ICastInterface.CastEventListener cast, ICastInterface.PlayEventListener play,
                                        ICastInterface.PauseEventListener pause, ICastInterface.StopEventListener stop,
                                        ICastInterface.SeekToEventListener seekTo) {
        castListener = cast;
    }

    /** Devices already found are told at once, later ones as they are found. */
    public void registerDeviceListener(OnDeviceRegistryListener listener) {
        deviceListeners.add(listener);
        for (Device device : new ArrayList<>(found)) {
            listener.onDeviceAdded(device);
        }
    }

    /** Searches the network for devices (of any type when type is null) for maxSeconds. */
    public void search(String type, int maxSeconds) {
        main.post(() -> {
            if (bound == 0 || found.contains(TV)) {
                return;
            }
            found.add(TV);
            for (OnDeviceRegistryListener l : new ArrayList<>(deviceListeners)) {
                l.onDeviceAdded(TV);
            }
        });
    }

    /** Sends the video to the device, which plays it. */
    public void cast(Device device, CastObject.CastVideo video) {
        device.play(video.getUrl());
        if (castListener != null) {
            castListener.onSuccess(video.getUrl());
        }
    }
}
