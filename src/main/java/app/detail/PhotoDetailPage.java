/*
 * Shows a photo post's header above a comment list. init adds the detail view and a banner as the
 * first two header views of the CommentPanel adapter, builds a photo grid whose adapter is kept in
 * photoAdapter, and then calls loadData. loadData sends a GET to /getPhotoDetail. Its onSuccess
 * fills the avatar, name, summary and time, replaces photos with the bean's list, and then shows
 * either a video cover or an image grid, depending on the bean's stype. setKeyword is read only
 * when loadData builds its request, so it takes effect for the first load only if it is called
 * before init.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.player.CommentPanel;

import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.DateFormatter;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.ImageLoader;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TextNormalizer;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class PhotoDetailPage extends BaseDetailPresenter {
    /**
     * The grid inside detailView. onSuccess changes its layout manager once the photo count is
     * known.
     */
    RecyclerView recyclerView;
    /**
     * Kept so that onSuccess can hand the loaded photos to the grid through setData.
     */
    private adapter.BaseRecyclerAdapter<Photo> photoAdapter;
    /**
     * Starts empty and is replaced by the bean's list in onSuccess. Tap handlers read the field at
     * tap time, so the viewer gets the loaded list.
     */
    List<Photo> photos = new ArrayList<>();
    /** The parent id SuperDetailActivity passes on (its queryParentMId extra). */
    String keyword;

    public PhotoDetailPage(Activity activity, CommentPanel commentPanel) {
        super(activity, commentPanel);
    }

    public void loadData() {
        RequestParams params = TrStatic.createRequest(TrStatic.baseUrl + "/getPhotoDetail");
        // Concatenation sends a null squareId or memberId as the text "null".
        params.addQueryStringParameter("id", "" + squareId);
        params.addQueryStringParameter("mId", "" + memberId);
        // queryParentMId is added only when keyword has text.
        if (StringUtils2.isNotEmpty(keyword)) {
            params.addQueryStringParameter("queryParentMId", keyword);
        }
        // An empty memberId raises a toast, but the request is still sent.
        if (StringUtils2.isEmpty(memberId)) {
            TrStatic.showToast("m \u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5");
        }
        // Shown here and dismissed only in onFinished. The error and cancel callbacks are empty.
        loadingPopup.show();
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void onSuccess(String result, int code) {
                // The payload's data object is read as a SquareBean, and the whole header is
                // filled from it.
                SquareBean bean = (SquareBean) JsonUtil.parse(result, SquareBean.class).getData();
                // A missing avatar is replaced on the bean with a fixed default image URL before
                // it is loaded.
                if (StringUtils2.isEmpty(bean.getAvatar())) {
                    bean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                // The summary, not a content field, fills the content block. The block is made
                // visible only when the summary has text.
                if (!StringUtils2.isEmpty(bean.getSummary())) {
                    PhotoDetailPage.this.detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) PhotoDetailPage.this.detailView.findViewById(R.id.content)).setText(bean.getSummary());
                }
                TrStatic.loadImageDefault((ImageView) PhotoDetailPage.this.detailView.findViewById(R.id.header), bean.getAvatar());
                ((TextView) PhotoDetailPage.this.detailView.findViewById(R.id.name)).setText(bean.getNickname());
                // A null createTime becomes "null" here. A ParseException from formatting leaves
                // the time view unchanged.
                String dateString = TextNormalizer.normalizeTimestamp("" + bean.getCreateTime());
                try {
                    String friendlyTime = DateFormatter.format(dateString);
                    ((TextView) PhotoDetailPage.this.detailView.findViewById(R.id.time)).setText(friendlyTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Replaces the field's list rather than filling the list the adapter started with.
                // The grid sees it through setData further down, and the viewer sees it through
                // the field.
                PhotoDetailPage.this.photos = bean.getPhotos();
                // stype 1 shows the video block. stype 3 or 4 shows the image grid. The video and
                // image blocks are made visible only in these two branches.
                if (bean.getStype() == 1) {
                    View header = PhotoDetailPage.this.detailView;
                    int zuopin_wrap = R.id.zuopin_wrap;
                    header.findViewById(zuopin_wrap).setVisibility(View.VISIBLE);
                    PhotoDetailPage.this.detailView.findViewById(zuopin_wrap).setVisibility(View.VISIBLE);
                    // The cover image goes into the video thumbnail, and tapping the block opens
                    // the full video screen.
                    TrStatic.loadImageDefault((ImageView) PhotoDetailPage.this.detailView.findViewById(R.id.video), bean.getCover());
                    PhotoDetailPage.this.detailView.findViewById(zuopin_wrap).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // BigVideoActivity receives a title and the bean's videoUrl as extras.
                            // The bean is captured, so the URL is the one from this response.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "\u89c6\u9891\u5185\u5bb9");
                            bundle.putString("videoUrl", bean.getVideoUrl());
                            intent.putExtras(bundle);
                            intent.setClass(PhotoDetailPage.this.activity, BigVideoActivity.class);
                            PhotoDetailPage.this.activity.startActivity(intent);
                        }
                    });
                } else {
                    int stype = bean.getStype();
                    // Stays 3 unless the photo count picks fewer columns. The count is 1 gives 1
                    // column, 2 or 4 give 2 columns, and any other count keeps 3. For example, 4
                    // photos form a 2×2 grid and 5 photos use 3 columns.
                    int spanCount = 3;
                    if (stype == 3 || bean.getStype() == 4) {
                        PhotoDetailPage.this.detailView.findViewById(R.id.img_wrap).setVisibility(View.VISIBLE);
                        // Column count depends on how many images there are
                        if (PhotoDetailPage.this.photos.size() == 1) {
                            spanCount = 1;
                        } else if (PhotoDetailPage.this.photos.size() == 2 || PhotoDetailPage.this.photos.size() == 4) {
                            spanCount = 2;
                        }
                        // A new layout manager is needed because the column count is fixed when
                        // the manager is constructed. 1 selects vertical orientation.
                        PhotoDetailPage.this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, 1));
                        PhotoDetailPage.this.photoAdapter.setData(PhotoDetailPage.this.photos);
                    }
                }
            }

            @Override
            public void onFinished() {
                PhotoDetailPage.this.loadingPopup.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {}

            @Override
            public void onError(Throwable e, boolean isOnCallback) {}
        });
    }

    public void init() {
        // Inflated without a parent, so layout params are set explicitly before the view is added
        // as a header.
        detailView = LayoutInflater.from(context).inflate(R.layout.item_square_detail, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailView.setLayoutParams(params);
        // The detail view goes in as the first header and the banner as the second, both above the
        // comments.
        commentPanel.commentAdapter.addHeaderView(detailView);
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        commentPanel.commentAdapter.addHeaderView(view);
        (recyclerView = detailView.findViewById(R.id.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
        // The adapter is stored so that onSuccess can reach it. It starts on the still-empty
        // photos list.
        recyclerView.setAdapter(photoAdapter = new adapter.BaseRecyclerAdapter<Photo>(photos) {
            @Override
            protected int getLayoutId(Photo photo) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void convert(adapter.RecyclerViewHolder holder, Photo photo, int position, int extra) {
                // Non-recyclable rows keep the captured holder and position tied to the photo they
                // show.
                holder.setIsRecyclable(false);
                int image = R.id.image;
                holder.setImageUrl(image, photo.getImgUrl(), PhotoDetailPage.this.activity).setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getView(image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One viewer is built per tap, opened at the tapped position, with no save
                        // button or indicator. Deletions are ignored.
                        CustomImageViewerPopup popup = new CustomImageViewerPopup(PhotoDetailPage.this.activity);
                        popup.setPhotos(PhotoDetailPage.this.photos);
                        popup.setSrcView((ImageView) holder.getView(R.id.image), position);
                        popup.setXPopupImageLoader(new ImageLoader());
                        popup.isShowSaveButton(false);
                        popup.isShowIndicator(false);
                        popup.setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
                            @Override
                            public void onPhotoDeleted(Photo photo, int index) {}
                        });
                        popup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int index) {
                                // While the viewer pages, this finds the grid child at the
                                // viewer's index so it has a matching source view. It falls back
                                // to the grid when the row has no parent, passes null when there
                                // are no photos, and also refreshes the viewer's counter.
                                ViewGroup parent = (RecyclerView) holder.itemView.getParent();
                                if (parent == null) {
                                    parent = PhotoDetailPage.this.recyclerView;
                                }
                                if (PhotoDetailPage.this.photos.size() == 0) {
                                    popupView.updateSrcView(null);
                                } else if (parent != null && parent.getChildCount() > 0) {
                                    popupView.updateSrcView((ImageView) parent.getChildAt(index));
                                    popup.updateCounter(popupView, index);
                                }
                            }
                        });
                        new XPopup.Builder(PhotoDetailPage.this.activity).asCustom(popup).show();
                    }
                });
            }
        });
        // Called last, after detailView, recyclerView and photoAdapter exist, because onSuccess
        // uses all three.
        loadData();
    }

    /** Sent with the detail request as queryParentMId, when set. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
