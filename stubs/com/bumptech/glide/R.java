// Stand-in for Glide's own R (the served Glide 4.16.0 is a jar, without its resources): the one id
// that Glide's view targets use as a view tag key. It is declared in the app's res (values/ids.xml).
package com.bumptech.glide;

public final class R {
    public static final class id {
        public static final int glide_custom_view_target_tag = com.belsatra.futuremail.R.id.glide_custom_view_target_tag;
    }
}
