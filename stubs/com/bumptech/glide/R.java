// Stand-in for Glide's own R class: the served Glide is the plain jar, without the AAR's resources,
// and its view targets tag views with R.id.glide_custom_view_target_tag (declared in the app's ids).
package com.bumptech.glide;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int glide_custom_view_target_tag = com.belsatra.futuremail.R.id.glide_custom_view_target_tag;

        private id() {
        }
    }
}
