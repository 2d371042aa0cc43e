// Stand-in for GSYVideoPlayer (not served): hears the full-screen lock button; lock is the new state.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
