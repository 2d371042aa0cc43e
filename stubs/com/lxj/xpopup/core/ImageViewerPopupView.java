// Stand-in for XPopup's ImageViewerPopupView (com.lxj.xpopup is not served): a full-screen popup
// with a ViewPager of the images (loaded by the XPopupImageLoader), a "n/total" indicator and a
// save button; a subclass's getImplLayoutId() layout lies on top of the pager.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerPopupView extends BasePopupView implements View.OnClickListener {
    public ViewPager pager;
    protected TextView tv_pager_indicator;
    protected TextView tv_save;
    protected List<Object> urls = new ArrayList<>();
    protected XPopupImageLoader imageLoader;
    protected OnSrcViewUpdateListener srcViewUpdateListener;
    protected ImageView srcView;
    protected int position;
    protected boolean isShowSaveButton = true;
    protected boolean isShowIndicator = true;
    protected boolean isShowPlaceholder = true;

    public ImageViewerPopupView(Context context) {
        super(context);
    }

    public ImageViewerPopupView setImageUrls(List<Object> urls) {
        this.urls = urls;
        return this;
    }

    public ImageViewerPopupView setSrcView(ImageView srcView, int position) {
        this.srcView = srcView;
        this.position = position;
        if (pager != null && pager.getAdapter() != null) {
            pager.setCurrentItem(position, false);
        }
        return this;
    }

    public ImageViewerPopupView setXPopupImageLoader(XPopupImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public ImageViewerPopupView setSrcViewUpdateListener(OnSrcViewUpdateListener listener) {
        this.srcViewUpdateListener = listener;
        return this;
    }

    public ImageViewerPopupView isShowSaveButton(boolean show) {
        this.isShowSaveButton = show;
        return this;
    }

    public ImageViewerPopupView isShowIndicator(boolean show) {
        this.isShowIndicator = show;
        return this;
    }

    public ImageViewerPopupView isShowPlaceholder(boolean show) {
        this.isShowPlaceholder = show;
        return this;
    }

    /** The thumbnail that the current image belongs to (null when there is none). */
    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    /** A tap on an image: closes the viewer. */
    public void onImageTap() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v == tv_save && imageLoader != null && position < urls.size()) {
            XPopupUtils.saveBmpToAlbum(getContext(), imageLoader, urls.get(position), null);
        }
    }

    @Override
    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getPopupHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void initPopupContent() {
        setBackgroundColor(Color.BLACK);
        pager = new ViewPager(getContext());
        pager.setId(View.generateViewId());
        pager.setAdapter(new PhotoAdapter());
        // opens on the tapped picture; the page listener hears only the pages turned after that
        if (position > 0 && position < urls.size()) {
            pager.setCurrentItem(position, false);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                position = i;
                showIndicator();
                if (srcViewUpdateListener != null) {
                    srcViewUpdateListener.onSrcViewUpdate(ImageViewerPopupView.this, i);
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tv_pager_indicator = new TextView(getContext());
        tv_pager_indicator.setTextColor(Color.WHITE);
        addView(tv_pager_indicator, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        tv_save = new TextView(getContext());
        tv_save.setText("保存");
        tv_save.setTextColor(Color.WHITE);
        tv_save.setOnClickListener(this);
        addView(tv_save, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        super.initPopupContent();
        tv_save.setVisibility(isShowSaveButton ? VISIBLE : GONE);
        tv_pager_indicator.setVisibility(isShowIndicator && urls.size() > 1 ? VISIBLE : GONE);
        showIndicator();
    }

    private void showIndicator() {
        tv_pager_indicator.setText((position + 1) + "/" + urls.size());
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (isShowPlaceholder) {
                image.setImageDrawable(new ColorDrawable(Color.DKGRAY));
            }
            if (imageLoader != null) {
                imageLoader.loadImage(i, urls.get(i), image);
            }
            image.setOnClickListener(v -> onImageTap());
            container.addView(image, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int i, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are built again after the list changes (an image deleted).
            return POSITION_NONE;
        }
    }
}
