// Stand-in for Cling's device model (the DLNA/UPnP library is not served): a device on the network
// that plays what is cast to it. This stand-in device keeps each address cast to it, in order.
package org.fourthline.cling.model.meta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Device {
    private final String friendlyName;
    private final List<String> played = Collections.synchronizedList(new ArrayList<>());

    public Device(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** Takes a media address to play, as the device's AVTransport does. */
    public void play(String url) {
        played.add(url);
    }

    /** The addresses cast to this device so far. */
    public List<String> getPlayed() {
        synchronized (played) {
            return new ArrayList<>(played);
        }
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}
