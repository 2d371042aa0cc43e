/*
 * Bottom sheet of actions for one photo, built from the photo's own flags. onCreate turns those
 * flags into title and icon entries shown in a four-column grid, and a tap runs the matching
 * action. Download saves the image to the album after a storage permission check, collect and
 * uncollect go through TrStatic.collect, and delete is handed to the PhotoFunListener. The photo
 * and its list position are fixed at construction; the listener is set separately and is needed
 * for delete and uncollect.
 */
package com.example.threelibrary.photo.addPhoto;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import com.example.threelibrary.R;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.belsatra.baselibrary.model.RemenBean;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPermission;

import java.util.ArrayList;
import java.util.List;

import log.Logger;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.util.SmartGlideImageLoader;

/**
 * 图片操作底部弹窗：下载、删除、收藏、取消收藏
 */
public class PhotoFunPopup extends BottomPopupView {

    WrapRecyclerView recyclerView;
    /**
     * Must be set through setCommonListener before a delete or uncollect entry is tapped, since
     * both call it directly.
     */
    private  PhotoFunListener listener;
    private  ArrayList<String> items;
    /**
     * Action entries built in onCreate, each pairing a drawable id with the title the tap handler
     * checks.
     */
    List<RemenBean> remenList = new ArrayList<>();
    public Photo photo;
    /**
     * Adapter position of the photo in the caller's list, handed back unchanged through onDelete.
     */
    public int position;

    public PhotoFunPopup(Context context, Photo photo, int position) {
        super(context);
        this.photo = photo;
        this.position = position;

    }

    /**
     * Sends a collect request through TrStatic.collect with collect type 26, status 1, and the
     * photo's id, cover and summary; the toast text travels in the bean.
     */
    private void collectPhoto(Photo photo) {
        CollectBean collectBean = new CollectBean();
        collectBean.setCollectType(26);
        collectBean.setCollectId(photo.getmId());
        collectBean.setParentMId(photo.getmId());
        collectBean.setCoverImg(photo.getImgUrl());
        collectBean.setSummary(photo.getSummary());
        collectBean.setStatus(1);
        collectBean.setDetailType("1");
        collectBean.setTitle(photo.getSummary());
        collectBean.setToastMsg("收藏成功");
        TrStatic.collect(collectBean);

    }

    /**
     * Passes the popup's own photo and position to the listener rather than the argument, then
     * dismisses the popup.
     */
    private void deletePhoto(Photo photo) {
        listener.onDelete(this.photo, position);
        dismiss();
    }

    /**
     * Builds a lighter request carrying only the ids and status 2, and posts event 10023 with the
     * photo before sending it.
     */
    private void uncollectPhoto(Photo photo) {
        CollectBean collectBean = new CollectBean();
        collectBean.setCollectId(photo.getmId());
        collectBean.setParentMId(photo.getmId());
        collectBean.setStatus(2);
        collectBean.setToastMsg("取消收藏成功");
        TrStatic.postEventWithData(10023, photo);
        TrStatic.collect(collectBean);
    }

    /**
     * Entries are added in a fixed order: download unless it is disabled, then delete, collect and
     * uncollect as the photo allows. For example, a deletable, collectable photo with downloads
     * enabled shows download, delete and collect.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        items = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            items.add("这是一个自定义Bottom类型的弹窗！你可以在里面添加任何滚动的View，我已经智能处理好嵌套滚动，你只需编写UI和逻辑即可！");
        }
        if (!photo.isDisableDown()) {
            RemenBean remenBean = new RemenBean();
            remenBean.setId(R.drawable.ic_down);
            remenBean.setTitle("下载");
            remenList.add(remenBean);
        }
        if (photo.isCanDel()) {
            RemenBean remenBean = new RemenBean();
            remenBean.setId(R.drawable.ic_del);
            remenBean.setTitle("删除");
            remenList.add(remenBean);

        }
        if (photo.isCanCollect()) {
            RemenBean remenBean = new RemenBean();
            remenBean.setId(R.drawable.ic_collect);
            remenBean.setTitle("收藏");
            remenList.add(remenBean);
        }

        if (photo.isCanUnCollect()) {
            RemenBean remenBean = new RemenBean();
            remenBean.setId(R.drawable.ic_uncollect);
            remenBean.setTitle("取消收藏");
            remenList.add(remenBean);
        }

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Four columns, so all four possible entries fit in one row.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

        recyclerView.setAdapter(new BaseRecyclerAdapter<RemenBean>(remenList) {
            @Override
            protected int getItemLayoutId(RemenBean remenBean) {
                return R.layout.item_share;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, RemenBean item, int position, int viewType) {
                holder.setText(R.id.remen_title, item.getTitle());
                ImageView remen_img = holder.findView(R.id.remen_img);
                remen_img.setImageResource(item.id);
                // The whole item view is the tap target; each action dismisses the popup, and
                // delete and uncollect then ask the listener to refresh.
                holder.findView(R.id.parent).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if( item.getTitle() ==  "下载" ){
                            downloadImage( photo.getImgUrl());
                            dismiss();
                        }
                        if( item.getTitle() ==  "删除" ){
                            deletePhoto( photo);
                            dismiss();
                            listener.onRefresh();


                        }
                        if( item.getTitle() ==  "收藏" ){
                            collectPhoto( photo);
                            dismiss();

                        }
                        if( item.getTitle() ==  "取消收藏" ){
                            uncollectPhoto( photo);
                            dismiss();
                            listener.onRefresh();

                        }


                    }
                });
            }
        });
    }

    @Override
    protected void onDismiss() {
        Log.e("tag", "知乎评论 onDismiss");
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    /**
     * Requests the storage permission group. Once it is granted, the image is loaded through
     * SmartGlideImageLoader and saved to the album, and the saved path is appended to the cached
     * list under "mydonwImgList". A denial only shows a toast.
     */
    protected void downloadImage(final String imagePath) {
        // 判断是否拥有权限
        XPermission.create(getContext() , "STORAGE").callback(new XPermission.SimpleCallback() {
            @Override
            public void onGranted() {
                SmartGlideImageLoader createOptions = new SmartGlideImageLoader();
                XPopupUtils.saveBmpToAlbum(getContext() , createOptions , imagePath , new XPopupUtils.SaveCallback() {
                    @Override
                    public void callback(Object obj) {
                        String localPath = obj.toString();
                        List cacheObject = TrStatic.getCacheList("mydonwImgList" , String.class);
                        // A missing or empty cached list is replaced with a new one, so the first
                        // download stores a one-element list.
                        if (cacheObject == null || cacheObject.size() == 0) {
                            cacheObject = new ArrayList();
                        }
                        cacheObject.add(localPath);
                        TrStatic.cacheObject("mydonwImgList" , cacheObject);
                        Logger.info("相册内容长度为" + TrStatic.getCacheList("mydonwImgList" , String.class).size());
                    }
                });
            }

            @Override
            public void onDenied() {
                Toast.makeText(getContext(), "没有保存权限，保存功能无法使用！", Toast.LENGTH_SHORT).show();
            }
        }).request();

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_photo_fun;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the popup at 90 percent of the screen height.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .9f);
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public  void setCommonListener(PhotoFunListener listener){
         this.listener=listener ;
    }

    /**
     * Callbacks to the popup's owner: onDelete receives the photo and its position, and onRefresh
     * follows delete and uncollect.
     */
    public interface PhotoFunListener {
        void onDelete(Photo photo, int position);

        void onRefresh();
    }
}
