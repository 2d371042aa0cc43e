// Stand-in for Glide's R class: the served Glide is its jar, which lacks the R class that its AAR
// would have had generated. ViewTarget and CustomViewTarget tag their views with this one id,
// declared in the app's res/values/ids.xml.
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
