/*
 * Full-screen image viewer built on XPopup's ImageViewerPopupView that shows a list of Photo
 * objects and, outside preview mode, offers top and bottom menus with a delete action. setPhotos
 * turns each photo into a full image URL in items, which feeds the pager. photos and items must
 * stay index-aligned, because showMoreMenu looks up photos by the pager's current page. onCreate
 * wires the menu views and shows a "current/total" counter built from position, which setSrcView
 * sets. A delete removes the entry from items at once and asks the server to delete it; after
 * success it redraws the pager and counter, and on error it puts the entry back.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.photo.addPhoto.PhotoFunPopup;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.core.ImageViewerPopupView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import log.Logger;
import com.lxj.xpopup.XPopup;

public class CustomImageViewerPopup extends ImageViewerPopupView {
    public TextView countText;
    public CustomImageViewerPopup self;
    public LinearLayout topMenu;
    public LinearLayout bottomMenu;
    public LinearLayout moreFun;
    public LinearLayout backView;
    private UpdateBackViewListener updateBackViewListener;

    public void setOnUpdateBackViewListener(UpdateBackViewListener updateBackViewListener) {
        this.updateBackViewListener = updateBackViewListener;
    }

    List<Object> items = new ArrayList<>();
    List<Photo> photos = new ArrayList<>();
    /**
     * Zero-based index of the shown image; the counter displays position+1, so position 0 with 5
     * items reads "1/5".
     */
    public  int position = 0;
    public CustomImageViewerPopup(Context context) {
        super(context);
    }
    /**
     * When true, which is the default, onCreate hides both menus and a tap falls through to the
     * library's own tap handling. setJustPreview(false) must be called before the popup is created
     * for the menus to stay.
     */
    public boolean justPreview=true;
    /**
     * findViewById only works after super.onCreate() has run, so every lookup below must stay after it.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        self=this;
        countText =  findViewById(R.id.count_total);
        topMenu =  findViewById(R.id.top_menu);
        bottomMenu =  findViewById(R.id.bottom_menu);
        moreFun =  findViewById(R.id.more_fun);
        backView =  findViewById(R.id.back);

        if (justPreview){
            topMenu.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
        }
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        moreFun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        countText.setText((position+1)+"/"+items.size());
    }
    @Override
    public void onImageTap() {

        // In menu mode a tap hides both menus when the top one is showing. Otherwise it shows both
        // menus again.
        if (justPreview){
            super.onImageTap();
        }else {
            if(topMenu.getVisibility()==View.VISIBLE){
                topMenu.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.GONE);
            }else{
                topMenu.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ImageViewerPopupView setSrcView(ImageView imageView, int position) {
        Logger.log("position:--->",position);
        this.position=position;
        return super.setSrcView(imageView, position);

    }
    /**
     * Appends one full URL per photo to items without clearing it first, then passes items to
     * setImageUrls.
     */
    public  ImageViewerPopupView setPhotos(List<Photo> pho){
        this.photos=pho;
        for (Photo photo : pho) {
            items.add(TrStatic.getFullImageUrl(photo.getImgUrl()));
        }
        setImageUrls(items);
        return this;
    }

    public void showMoreMenu() {

        // Reads the current page from the inherited pager so the menu acts on the image now shown
        // rather than on the index set earlier.
        position=pager.getCurrentItem();
        PhotoFunPopup popupView=new PhotoFunPopup(getContext(), photos.get(position),position);
        popupView.setCommonListener(new PhotoFunPopup.PhotoFunListener() {
            @Override
            public void onDelete(Photo photo, int pos) {
                // Removes by index before the request is sent. With three URLs and pos 1, items
                // drops to two, and onError puts the removed URL back at index 1.
                Object removed=items.remove(pos);
                RequestParams params= TrStatic.createRequest(TrStatic.apiUrl+"/delPhoto");
                params.addQueryStringParameter("photoMId",photo.getmId());
                TrStatic.requestGet(params, new TrStatic.HttpCallback(){
                    @Override
                    public void onSuccess(String response, int code) {
                        // The listener is read without a null check, so
                        // setOnUpdateBackViewListener must have been called before a delete
                        // succeeds.
                        updateBackViewListener.onPhotoDeleted(photo,pos);
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 200 ms later on the x.task() handler; the adapter is
                                // refreshed from items, and the counter and source-view callback
                                // use the page the pager shows after the removal.
                                self.setImageUrls(items);
                                pager.getAdapter().notifyDataSetChanged();
                                int item=pager.getCurrentItem();
                                updateCounter(null,item);
                                srcViewUpdateListener.onSrcViewUpdate(self,item);
                                // When the last image is deleted the list is empty, and dismiss() runs
                                // instead of leaving an empty viewer.
                                if(items.size()==0){
                                    dismiss();
                                }
                            }
                        },200);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        items.add(pos, removed);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                // Runs right after the request is sent, without waiting for its result.
                dismiss();
            }

            @Override
            public void onRefresh() {

                dismiss();

            }
        });

        new XPopup.Builder(getContext()).hasShadowBg(false).dismissOnBackPressed(true).dismissOnTouchOutside(true).asCustom(popupView)

                .show();

    }

    /**
     * Shows "index+1/total" from the given index and the current size of items; with 2 items left
     * and index 1 it reads "2/2".
     */
    public void updateCounter(ImageViewerPopupView imageViewerPopupView, int position) {

        countText.setText((position+1)+"/"+items.size());
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_image_viewer_popup;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
    public void setJustPreview(boolean justPreview) {
        this.justPreview = justPreview;
    }
    public interface UpdateBackViewListener {
         void onPhotoDeleted(Photo photo,int pos);
    }

}
