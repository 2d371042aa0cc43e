// Stand-in for Glide's own R (Glide is served as a plain jar, without the resources of its AAR): the one
// id that Glide's ViewTarget tags a view with. View.setTag(int, Object) takes only ids whose package
// byte is 2 or more; 0x02 is neither the framework's (0x01) nor the app's (0x7f), so it clashes with none.
package com.bumptech.glide;

public final class R {
    public static final class id {
        public static final int glide_custom_view_target_tag = 0x02fe0001;
    }
}
