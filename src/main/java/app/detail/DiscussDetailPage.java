/*
 * Shows a discussion's header above a comment list. init inflates the detail layout and a banner,
 * adds them as the first two header views of the CommentPanel adapter, sets up a photo grid inside
 * the detail view, and then calls loadData. loadData sends a GET to /discussDetail, and its
 * onSuccess fills the avatar, name, content and relative time from the returned CommentBean. A
 * discussId set through setDiscussId is read only when loadData builds its request, so it must be
 * set before init to reach the first request.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.example.threelibrary.model.CommentBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.DateFormatter;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.ImageLoader;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TextNormalizer;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class DiscussDetailPage extends BaseDetailPresenter {
    /** The discussion the listed replies belong to (SuperDetailActivity's queryParentMId). */
    public String discussId;
    /**
     * Found inside detailView by init. The photo viewer falls back to it when a tapped row has
     * already been detached from its parent.
     */
    RecyclerView recyclerView;
    /**
     * The list the grid adapter is built on. Each tap hands this field to the viewer, so the
     * viewer reads whatever list the field holds at tap time.
     */
    List<Photo> photos = new ArrayList<>();

    public DiscussDetailPage(Activity activity, CommentPanel commentPanel) {
        super(activity, commentPanel);
    }

    public void loadData() {
        RequestParams params = TrStatic.createRequest(TrStatic.baseUrl + "/discussDetail");
        // String concatenation turns a null squareId or memberId into the text "null" instead of
        // leaving the parameter out.
        params.addQueryStringParameter("id", "" + squareId);
        params.addQueryStringParameter("mId", "" + memberId);
        // queryParentMId is added only when discussId has text, so an unset id sends no such
        // parameter at all.
        if (StringUtils2.isNotEmpty(discussId)) {
            params.addQueryStringParameter("queryParentMId", discussId);
        }
        // An empty memberId only raises a toast. The request below is still sent with that mId.
        if (StringUtils2.isEmpty(memberId)) {
            TrStatic.showToast("m \u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5");
        }
        // The loading popup is shown before the request and dismissed only in onFinished.
        // onCancelled and onError do nothing themselves.
        loadingPopup.show();
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            @SuppressLint("InvalidWakeLockTag")
            public void onSuccess(String result, int code) {
                // The payload's data object is read as a CommentBean, and every view update below
                // comes from that one object.
                CommentBean data = (CommentBean) JsonUtil.parse(result, CommentBean.class).getData();
                // Without an avatar, a fixed default image URL is stored on the bean, so the
                // header image always has something to load.
                if (StringUtils2.isEmpty(data.getAvatar())) {
                    data.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }
                // The content block is made visible only when there is content text. Otherwise it
                // keeps whatever visibility the layout gives it.
                if (!StringUtils2.isEmpty(data.getContent())) {
                    DiscussDetailPage.this.detailView.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) DiscussDetailPage.this.detailView.findViewById(R.id.content)).setText(data.getContent());
                }
                TrStatic.loadImageDefault((ImageView) DiscussDetailPage.this.detailView.findViewById(R.id.header), data.getAvatar());
                ((TextView) DiscussDetailPage.this.detailView.findViewById(R.id.name)).setText(data.getNickname());
                // createTime is turned into a string (null becomes "null"), normalised, and then
                // formatted as friendly text. If parsing fails, the time view keeps its previous
                // text.
                String dateString = TextNormalizer.normalizeTimestamp("" + data.getCreateTime());
                try {
                    String friendlyTime = DateFormatter.format(dateString);
                    ((TextView) DiscussDetailPage.this.detailView.findViewById(R.id.time)).setText(friendlyTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                DiscussDetailPage.this.loadingPopup.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {}

            @Override
            public void onError(Throwable e, boolean isOnCallback) {}
        });
    }

    public void init() {
        // The layout is inflated with no parent, so full-width, wrap-height layout params are set
        // by hand before it becomes a header.
        detailView = LayoutInflater.from(context).inflate(R.layout.item_square_detail, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailView.setLayoutParams(params);
        // Headers keep the order they are added in: the detail view comes first and the banner
        // second, both above the comments.
        commentPanel.commentAdapter.addHeaderView(detailView);
        View view = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        commentPanel.commentAdapter.addHeaderView(view);
        (recyclerView = detailView.findViewById(R.id.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, 1));
        recyclerView.setAdapter(new adapter.BaseRecyclerAdapter<Photo>(photos) {
            @Override
            protected int getLayoutId(Photo photo) {
                return R.layout.fragment_square_imageview;
            }

            @Override
            protected void convert(adapter.RecyclerViewHolder holder, Photo photo, int position, int extra) {
                // Rows are not recycled, so the holder and position captured by the click listener
                // keep matching the photo they were bound with.
                holder.setIsRecyclable(false);
                int image = R.id.image;
                holder.setImageUrl(image, photo.getImgUrl(), DiscussDetailPage.this.activity).setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getView(image).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new viewer is built on each tap. It opens at the tapped position, with
                        // the save button and indicator hidden, and photo deletion is ignored.
                        CustomImageViewerPopup popup = new CustomImageViewerPopup(DiscussDetailPage.this.activity);
                        popup.setPhotos(DiscussDetailPage.this.photos);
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
                                // As the viewer pages, it needs the grid child that matches its
                                // index. The lookup takes the row's current parent, or the grid if
                                // the row is detached. With no photos it clears the source view.
                                // Otherwise it uses the child at that index and updates the
                                // counter.
                                ViewGroup parent = (RecyclerView) holder.itemView.getParent();
                                if (parent == null) {
                                    parent = DiscussDetailPage.this.recyclerView;
                                }
                                if (DiscussDetailPage.this.photos.size() == 0) {
                                    popupView.updateSrcView(null);
                                } else if (parent != null && parent.getChildCount() > 0) {
                                    popupView.updateSrcView((ImageView) parent.getChildAt(index));
                                    popup.updateCounter(popupView, index);
                                }
                            }
                        });
                        new XPopup.Builder(DiscussDetailPage.this.activity).asCustom(popup).show();
                    }
                });
            }
        });
        // Runs last because onSuccess writes into detailView, which must already be inflated and
        // attached.
        loadData();
    }

    /** Sent with the detail request as queryParentMId, when set. */
    public void setDiscussId(String discussId) {
        this.discussId = discussId;
    }
}
