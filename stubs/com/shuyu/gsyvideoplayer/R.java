// Stand-in for GSYVideoPlayer (not served): the library's own R, only the ids that the code names.
// The values lie below aapt's 0x7f...... range, so they never clash with the app's ids.
package com.shuyu.gsyvideoplayer;

public final class R {
    public static final class id {
        /** Tags an inline (small-window) player. */
        public static final int small_id = 0x00fe0001;
        /** Tags the full-window player laid over the activity's content. */
        public static final int full_id = 0x00fe0002;
    }
}
