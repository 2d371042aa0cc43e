/*
 * Shows a square post's header above a comment list. init adds the detail view and a banner as the
 * first two header views of the CommentPanel adapter, builds a photo grid held in photoAdapter,
 * and then calls loadData. loadData sends a GET to /squareDetail and uses the first bean of the
 * returned list. onSuccess passes the bean to setDescription, fills the avatar, name, summary and
 * time, and rebuilds photos from image paths or the bean's photo list. It then shows a video cover
 * for stype 1 or an image grid for stype 3 or 4.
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
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.DateFormatter;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.ActionRouter;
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

public class SquareDetailPage extends BaseDetailPresenter {
    /**
     * The grid inside detailView. onSuccess replaces its layout manager once the photo count is
     * known.
     */
    RecyclerView recyclerView;
    /**
     * Kept so that onSuccess can push the rebuilt photo list into the grid.
     */
    private adapter.BaseRecyclerAdapter<Photo> photoAdapter;
    /**
     * Rebuilt on each successful load. Tap handlers read this field at tap time, so the viewer
     * always works on the latest list.
     */
    List<Photo> photos = new ArrayList<>();

    public SquareDetailPage(Activity activity, CommentPanel commentPanel) {
        super(activity, commentPanel);
    }

    public void loadData() {
        RequestParams params = TrStatic.createRequest(TrStatic.baseUrl + "/squareDetail");
        // Concatenation sends a null squareId or memberId as "null". No queryParentMId is sent by
        // this page.
        params.addQueryStringParameter("id", "" + squareId);
        params.addQueryStringParameter("mId", "" + memberId);
        // An empty memberId raises a toast only, and the request still goes out.
        if (StringUtils2.isEmpty(memberId)) {
            TrStatic.showToast("m \u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5");
        }
        // Dismissed only in onFinished, and the error and cancel callbacks are empty.
        loadingPopup.show();
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void onSuccess(String result, int code) {
                // The response is read as a list. An empty list returns at once and leaves the
                // header as inflated, although onFinished still closes the popup.
                List dataList = JsonUtil.parseList(result, SquareBean.class).getDataList();
                if (dataList.isEmpty()) {
                    return;
                }
                SquareBean bean = (SquareBean) dataList.get(0);
                // Runs before the avatar fallback below, but setDescription reads only the
                // nickname, summary, image paths and video URL.
                SquareDetailPage.this.setDescription(bean);
                // A missing avatar gets a fixed default image URL on the bean.
                if (StringUtils2.isEmpty(bean.getAvatar())) {
                    bean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                // The content block becomes visible only when the summary has text.
                if (!StringUtils2.isEmpty(bean.getSummary())) {
                    SquareDetailPage.this.detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) SquareDetailPage.this.detailView.findViewById(R.id.content)).setText(bean.getSummary());
                }
                // Only when TrStatic.sourceType is "6" do the avatar and name open the author's
                // profile. The profile is reached through a SuperBean that carries just the bean's
                // uid.
                if (TrStatic.sourceType.equals("6")) {
                    SquareDetailPage.this.detailView.findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperBean user = new SuperBean();
                            user.setUuid(bean.getUid());
                            ActionRouter.openUser(user);
                        }
                    });
                    SquareDetailPage.this.detailView.findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SuperBean user = new SuperBean();
                            user.setUuid(bean.getUid());
                            ActionRouter.openUser(user);
                        }
                    });
                }
                TrStatic.loadImageDefault((ImageView) SquareDetailPage.this.detailView.findViewById(R.id.header), bean.getAvatar());
                ((TextView) SquareDetailPage.this.detailView.findViewById(R.id.name)).setText(bean.getNickname());
                // A null createTime becomes "null" here. A parse failure leaves the time view as
                // it was.
                String dateString = TextNormalizer.normalizeTimestamp("" + bean.getCreateTime());
                try {
                    String friendlyTime = DateFormatter.format(dateString);
                    ((TextView) SquareDetailPage.this.detailView.findViewById(R.id.time)).setText(friendlyTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Empties the current list before a new list is assigned below. When there are
                // image paths, the field is pointed at a fresh list.
                SquareDetailPage.this.photos.clear();
                // Image paths take priority. Each one is turned into a Photo with a full URL. For
                // example, 3 paths give 3 Photos, and the bean's own photo list is then ignored.
                if (bean.getSImages() != null && bean.getSImages().size() > 0) {
                    SquareDetailPage.this.photos = new ArrayList<>();
                    for (int index = 0; index < bean.getSImages().size(); index++) {
                        Photo photo = new Photo();
                        // Each path is turned into a full image URL by TrStatic.getFullImageUrl.
                        photo.setImgUrl(TrStatic.getFullImageUrl((String) bean.getSImages().get(index)));
                        SquareDetailPage.this.photos.add(photo);
                    }
                }
                // Fall back to the photo list when no image paths were sent
                if (SquareDetailPage.this.photos.size() == 0 && bean.getPhotos() != null && bean.getPhotos().size() > 0) {
                    SquareDetailPage.this.photos = bean.getPhotos();
                }
                // stype 1 shows the video block. stype 3 or 4 shows the image grid. These blocks
                // are made visible only in these branches.
                if (bean.getStype() == 1) {
                    View header = SquareDetailPage.this.detailView;
                    int zuopin_wrap = R.id.zuopin_wrap;
                    header.findViewById(zuopin_wrap).setVisibility(View.VISIBLE);
                    SquareDetailPage.this.detailView.findViewById(zuopin_wrap).setVisibility(View.VISIBLE);
                    // The cover image fills the video thumbnail. A tap opens BigVideoActivity with
                    // a title and this bean's videoUrl.
                    TrStatic.loadImageDefault((ImageView) SquareDetailPage.this.detailView.findViewById(R.id.video), bean.getCover());
                    SquareDetailPage.this.detailView.findViewById(zuopin_wrap).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "\u89c6\u9891\u5185\u5bb9");
                            bundle.putString("videoUrl", bean.getVideoUrl());
                            intent.putExtras(bundle);
                            intent.setClass(SquareDetailPage.this.activity, BigVideoActivity.class);
                            SquareDetailPage.this.activity.startActivity(intent);
                        }
                    });
                } else {
                    int stype = bean.getStype();
                    // Defaults to 3 columns. A count of 1 gives 1 column, 2 or 4 give 2 columns,
                    // and anything else keeps 3. For example, 2 image paths give 2 photos and a
                    // two-column grid, and 6 give three columns of two rows.
                    int spanCount = 3;
                    if (stype == 3 || bean.getStype() == 4) {
                        SquareDetailPage.this.detailView.findViewById(R.id.img_wrap).setVisibility(View.VISIBLE);
                        // Column count depends on how many images there are
                        if (SquareDetailPage.this.photos.size() == 1) {
                            spanCount = 1;
                        } else if (SquareDetailPage.this.photos.size() == 2 || SquareDetailPage.this.photos.size() == 4) {
                            spanCount = 2;
                        }
                        // A new manager is required because the column count is fixed at
                        // construction. 1 selects vertical orientation.
                        SquareDetailPage.this.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, 1));
                        // The grid is refreshed from the rebuilt list through the stored adapter.
                        SquareDetailPage.this.photoAdapter.setData(SquareDetailPage.this.photos);
                    }
                }
            }

            @Override
            public void onFinished() {
                SquareDetailPage.this.loadingPopup.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {}

            @Override
            public void onError(Throwable e, boolean isOnCallback) {}
        });
    }

    public void init() {
        // Inflated without a parent, so full-width, wrap-height params are set by hand.
        detailView = LayoutInflater.from(context).inflate(R.layout.item_square_detail, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailView.setLayoutParams(params);
        // The detail view becomes the first header and the banner the second, both above the
        // comments.
        commentPanel.commentAdapter.addHeaderView(detailView);
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        commentPanel.commentAdapter.addHeaderView(view);
        (recyclerView = detailView.findViewById(R.id.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
        // The adapter is stored for onSuccess and starts on the still-empty photos list.
        recyclerView.setAdapter(photoAdapter = new adapter.BaseRecyclerAdapter<Photo>(photos) {
            @Override
            protected int getLayoutId(Photo photo) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void convert(adapter.RecyclerViewHolder holder, Photo photo, int position, int extra) {
                // Rows are not recycled, so the holder and position captured by the listener stay
                // matched to their photo.
                holder.setIsRecyclable(false);
                int image = R.id.image;
                holder.setImageUrl(image, photo.getImgUrl(), SquareDetailPage.this.activity).setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getView(image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new viewer per tap opens at the tapped position, with the save button
                        // and indicator hidden. Deletion callbacks do nothing.
                        CustomImageViewerPopup popup = new CustomImageViewerPopup(SquareDetailPage.this.activity);
                        popup.setPhotos(SquareDetailPage.this.photos);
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
                                // While the viewer pages, this finds the grid child at its index
                                // so it can update the source view and counter. It uses the grid
                                // when the row is detached and null when the list is empty.
                                ViewGroup parent = (RecyclerView) holder.itemView.getParent();
                                if (parent == null) {
                                    parent = SquareDetailPage.this.recyclerView;
                                }
                                if (SquareDetailPage.this.photos.size() == 0) {
                                    popupView.updateSrcView(null);
                                } else if (parent != null && parent.getChildCount() > 0) {
                                    popupView.updateSrcView((ImageView) parent.getChildAt(index));
                                    popup.updateCounter(popupView, index);
                                }
                            }
                        });
                        new XPopup.Builder(SquareDetailPage.this.activity).asCustom(popup).show();
                    }
                });
            }
        });
        // Called last, since onSuccess writes into detailView, recyclerView and photoAdapter,
        // which init has just set up.
        loadData();
    }

    /**
     * Builds one sentence from nickname, image count or video, and summary, and passes it to
     * TrStatic.bindView for the header. Images with text take priority over video with text.
     * Everything else uses the text-only wording, and a null summary appears as "null". For
     * example, a summary with 3 image paths puts 3 into the sentence.
     */
    public void setDescription(SquareBean bean) {
        String text;
        // Both of the first two wordings need a non-empty summary. The video wording is checked
        // only when there are no image paths.
        if (StringUtils2.isNotEmpty(bean.getSummary()) && bean.getSImages() != null && bean.getSImages().size() > 0) {
            String prefix = bean.getNickname() + "\u53d1\u5e03\u4e86\u4e00\u6761\u6587\u5b57\u5185\u5bb9\u548c"
                    + bean.getSImages().size() + "\u5f20\u56fe\u7247,";
            text = prefix + "\u6587\u5b57\u5185\u5bb9\u662f:" + bean.getSummary();
        } else if (StringUtils2.isNotEmpty(bean.getSummary()) && StringUtils2.isNotEmpty(bean.getVideoUrl())) {
            String prefix = bean.getNickname()
                    + "\u53d1\u5e03\u4e86\u4e00\u6761\u6587\u5b57\u5185\u5bb9\u548c\u4e00\u4e2a\u89c6\u9891,";
            text = prefix + "\u6587\u5b57\u5185\u5bb9\u662f:" + bean.getSummary();
        } else {
            // A null nickname also becomes "null" through concatenation in every branch.
            text = bean.getNickname() + "\u53d1\u5e03\u4e86\u4e00\u6761\u6587\u5b57\u5185\u5bb9\uff0c\u5185\u5bb9\u662f: "
                    + bean.getSummary();
        }
        TrStatic.bindView(detailView, text);
    }

    public void reset() {}
}
