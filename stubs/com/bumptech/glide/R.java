// Stand-in for the R class of Glide's AAR (only Glide's plain jar is served, without its
// resources): the one id that Glide's view targets use as a view-tag key, declared in the app's res.
package com.bumptech.glide;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int glide_custom_view_target_tag = com.belsatra.futuremail.R.id.glide_custom_view_target_tag;
    }
}
