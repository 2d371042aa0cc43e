/*
 * Builds the header of a square post's detail screen inside the comment list and fills it from a
 * server request. initViews inflates the detail layout and a banner, adds both as headers of the
 * comment panel's adapter, sets up a photo grid over the shared photos list, and finally calls
 * loadSquareDetail. The request sends squareId and memberId and shows the loading popup until
 * onFinished. On success it fills avatar, name, time and summary, then shows either a video cover
 * or a photo grid, depending on the post type. loadSquareDetail uses detailView, recyclerView and
 * photoAdapter, so it needs initViews to have run first.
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

import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import app.player.CommentPanel;
import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.DateFormatter;
import com.example.threelibrary.util.ImageLoader;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TextNormalizer;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;
import com.lxj.xpopup.core.ImageViewerPopupView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import com.lxj.xpopup.XPopup;

public class SquareDetailPresenter extends BaseDetailPresenter {

    /**
     * Created in initViews and null until then; loadSquareDetail refreshes it with the loaded
     * photos.
     */
    private BaseRecyclerAdapter<Photo> photoAdapter;
    /**
     * Read by the adapter, the image viewer and the loader. onSuccess may replace this reference,
     * and the click handlers read the field at click time, so they see the latest list.
     */
    List<Photo> photos = new ArrayList<Photo>();
    RecyclerView recyclerView;

    public SquareDetailPresenter(Activity context, CommentPanel commentPanel) {
        super(context, commentPanel);

    }

    /**
     * Fetches one post by squareId and memberId and writes it into the views made by initViews.
     */
    public void loadSquareDetail() {

        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/squareDetail");
        // memberId + "" turns a null memberId into the text "null", so the parameter is always
        // sent.
        params.addQueryStringParameter("id", squareId + "");
        params.addQueryStringParameter("mId", memberId + "");

        // This only warns; the request still goes out with an empty member id.
        if (StringUtils2.isEmpty(memberId)) {
            TrStatic.showToastMessage("m 为空，请检查");
        }
        // Shown before the request and dismissed only in onFinished.
        loadingPopup.show();

        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @SuppressLint("InvalidWakeLockTag")
            @Override
            public void onSuccess(String res, int code) {
                // Only the first element of the data list is used; an empty list leaves the views
                // as they were.
                List<?> dataList = JsonParser.parse(res, SquareBean.class).getDataList();
                if (dataList.isEmpty()) {
                    return;
                }
                // The parser returns an untyped list, so the element is cast back to SquareBean.
                final SquareBean bean = (SquareBean) dataList.get(0);

                // Gives an empty avatar a fixed fallback image URL, so the header image always
                // gets a source.
                if (StringUtils2.isEmpty(bean.getAvatar())) {
                    bean.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                // The summary block stays at its layout visibility unless a non-empty summary
                // arrives.
                if (!StringUtils2.isEmpty(bean.getSummary())) {
                    detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) detailView.findViewById(R.id.content)).setText(bean.getSummary());
                }

                TrStatic.loadImagePlaceholder(((ImageView) detailView.findViewById(R.id.header)), bean.getAvatar());
                ((TextView) detailView.findViewById(R.id.name)).setText(bean.getNickname());
                // createTime is turned into a string and normalized before formatting. A
                // ParseException leaves the time text unchanged and only prints the trace.
                String stamp = TextNormalizer.normalizeTimestamp("" + bean.getCreateTime());
                try {
                    ((TextView) detailView.findViewById(R.id.time)).setText(DateFormatter.format(stamp));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // 梳理逻辑:
                // 获取到两个照片集合情况下, 取有数据
                photos.clear();
                // sImages takes priority. Each entry is cast to String and expanded to a full URL,
                // so three entries give three Photo objects.
                if (bean.getSImages() != null && bean.getSImages().size() > 0) {
                    // A fresh list is built, so the field no longer points at the list that was
                    // cleared above and handed to the adapter at construction.
                    photos = new ArrayList<>();
                    // 批量获取照片
                    for (int i = 0; i < bean.getSImages().size(); ++i) {
                        Photo photo = new Photo();
                        photo.setImgUrl(TrStatic.getFullImageUrl((String) bean.getSImages().get(i)));
                        photos.add(photo);
                    }
                }
                // bean.getPhotos() is used only when sImages gave nothing. The field then holds
                // the bean's own list.
                if (photos.size() == 0 && bean.getPhotos() != null && bean.getPhotos().size() > 0) {
                    photos = bean.getPhotos();
                }

                // 作品
                if (bean.getStype() == 1) {
                    detailView.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                    detailView.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                    TrStatic.loadImagePlaceholder((ImageView) detailView.findViewById(R.id.video), bean.getCover());
                    //点击视频
                    detailView.findViewById(R.id.zuopin_wrap).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "视频内容");
                            bundle.putString("videoUrl", bean.getVideoUrl());
                            intent.putExtras(bundle);
                            intent.setClass(activity, BigVideoActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                } else if (bean.getStype() == 3 || bean.getStype() == 4) {
                    detailView.findViewById(R.id.img_wrap).setVisibility(View.VISIBLE);
                    //根据一行展示几个，来差分设置
                    int columNum;
                    // Columns follow the photo count: 1 photo gives 1 column, 2 or 4 give 2
                    // columns (four becomes a 2x2 grid), and any other count, 0 included, gives 3.
                    if (photos.size() == 1) {
                        columNum = 1;
                    } else if (photos.size() == 2 || photos.size() == 4) {
                        columNum = 2;
                    } else {
                        columNum = 3;
                    }
                    // A new layout manager replaces the default 3-column one set in initViews.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(columNum, StaggeredGridLayoutManager.VERTICAL));
                    photoAdapter.refresh(photos);
                }
            }

            // Errors and cancels update no views; onFinished still hides the loading popup.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                loadingPopup.dismiss();
            }
        });

    }

    public void initViews() {
        // Inflated with no parent, so the layout params are set by hand next.
        detailView = LayoutInflater.from(context).inflate(R.layout.item_square_detail, null);
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        detailView.setLayoutParams(pl);

        // 增加到评论区的Header
        commentPanel.commentAdapter.addHeaderView(detailView);
        // The banner is added after the detail view, so it sits below it as the second header.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        commentPanel.commentAdapter.addHeaderView(view);

        recyclerView = detailView.findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        // A 3-column default until loadSquareDetail picks the real column count.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));

        recyclerView.setAdapter(photoAdapter = new BaseRecyclerAdapter<Photo>(photos) {
            @Override
            protected int getLayoutId(Photo item) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void bindData(final RecyclerViewHolder holder, Photo model, final int position, int itemViewType) {
                // Turning recycling off keeps each holder bound to one image, so the position its
                // click handler captured stays valid.
                holder.setIsRecyclable(false);
                holder.setImageUrl(R.id.image, model.getImgUrl(), activity).setScaleType(ImageView.ScaleType.CENTER_CROP);

                //点击查看大图片
                holder.getView(R.id.image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new viewer is built on each tap and opens on the shared photos list at
                        // the tapped position.
                        CustomImageViewerPopup popup = new CustomImageViewerPopup(activity);
                        popup.setPhotos(photos);
                        // The tapped thumbnail and its position give the viewer its opening
                        // animation source.
                        popup.setSrcView((ImageView) holder.getView(R.id.image), position);
                        popup.setXPopupImageLoader(new ImageLoader());
                        popup.isShowSaveButton(false);
                        popup.isShowIndicator(false);
                        popup.setOnUpdateBackViewListener(new CustomImageViewerPopup.UpdateBackViewListener() {
                            @Override
                            public void onPhotoDeleted(Photo deletedPhoto, int position_) {

                            }
                        });
                        //设置图片的缩略图
                        popup.setSrcViewUpdateListener(new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
                                // If the item view has been detached, its parent is null and the
                                // grid itself is used instead.
                                ViewGroup viewGroup = ((RecyclerView) holder.itemView.getParent());
                                if (null == viewGroup) {
                                    viewGroup = recyclerView;
                                }
                                if (photos.size() == 0) {//图片被删完了， 也不用更新了
                                    popupView.updateSrcView(null);
                                } else if (viewGroup != null && viewGroup.getChildCount() > 0) {//处于正常状态，即回传了有效的imgList
                                    // Uses the grid child at the viewer's current page as the
                                    // source view for the close animation, and syncs the page
                                    // counter to it.
                                    popupView.updateSrcView((ImageView) viewGroup.getChildAt(position));
                                    popup.updateCounter(popupView, position);
                                }
                            }
                        });
                        new XPopup.Builder(activity).asCustom(popup).show();
                    }
                });
            }
        });

        // Runs last, because onSuccess writes into detailView, recyclerView and photoAdapter,
        // which are set above.
        loadSquareDetail();

    }

}
