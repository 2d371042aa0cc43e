// Stand-in for XPopup's XPopupImageLoader (com.lxj.xpopup is not served): loads one image of the
// image viewer, and gives the image's file for saving.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);

    File getImageFile(Context context, Object uri);
}
