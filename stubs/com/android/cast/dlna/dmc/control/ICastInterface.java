// Stand-in for the DLNA-Cast library (not served): what a cast, play, pause, stop or seek on a
// device answers.
package com.android.cast.dlna.dmc.control;

public interface ICastInterface {
    interface CastEventListener {
        default void onSuccess(String result) {
        }

        default void onFailed(String message) {
        }
    }

    interface PlayEventListener extends CastEventListener {
    }

    interface PauseEventListener extends CastEventListener {
    }

    interface StopEventListener extends CastEventListener {
    }

    interface SeekToEventListener extends CastEventListener {
    }
}
