// Stand-in for the DLNA-Cast library (not served): hears devices come and go on the network.
package com.android.cast.dlna.dmc;

import org.fourthline.cling.model.meta.Device;

public interface OnDeviceRegistryListener {
    default void onDeviceAdded(Device device) {
    }

    default void onDeviceRemoved(Device device) {
    }
}
