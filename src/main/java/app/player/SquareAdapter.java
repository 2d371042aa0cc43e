/*
 * Binds each square post into the item_square layout and wires every clickable part of it. convert
 * first resets shared view visibility, then shows sections depending on the current user, TrStatic
 * app and source settings, the post's stype and its images. Clicks go to small listener classes
 * that reach the presenter through the presenter field. The pool given by the presenter is shared
 * by the nested photo grids of all rows.
 */
package app.player;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.allen.library.SuperTextView;
import com.example.threelibrary.R;
import com.example.threelibrary.materialiconlib.MaterialIconCatalog;
import com.example.threelibrary.materialiconlib.MaterialIconView;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.DateFormatter;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.TextNormalizer;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

class SquareAdapter extends BaseRecyclerAdapter<SquareBean> {

    /**
     * Pool for the nested photo grids; SquareListPresenter allows up to 100
     * fragment_square_imageview views in it, so grids of different rows reuse each other's cells.
     */
    final RecyclerView.RecycledViewPool pool;

    @Override
    protected int getLayoutId(SquareBean squareBean) {
        return R.layout.item_square;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, SquareBean square, int position, int viewType) {
        // Holders are reused, so each visibility here is set in both states rather than only when
        // a condition holds; a row bound earlier for another post must not keep its sections.
        if (TrStatic.isSpecialUser()) {
            holder.findView(R.id.superAdminWrap).setVisibility(View.VISIBLE);
            presenter.bindAdminActions(holder, square);
        } else {
            holder.findView(R.id.superAdminWrap).setVisibility(View.GONE);
        }
        // category is shown here but hidden again further down, so its final state is GONE;
        // album_detail stays visible unless the stype branch hides it.
        holder.findView(R.id.category).setVisibility(View.VISIBLE);
        holder.findView(R.id.album_detail).setVisibility(View.VISIBLE);

        // These four sections start hidden and are turned on only by the checks that follow;
        // action is shown unconditionally later.
        holder.findView(R.id.action).setVisibility(View.GONE);
        holder.findView(R.id.cun_msg_wrap).setVisibility(View.GONE);
        holder.findView(R.id.html_text_wrap).setVisibility(View.GONE);
        holder.findView(R.id.address_wrap).setVisibility(View.GONE);


        // The more_fun menu, which leads to deleting the post, is offered only for the current
        // user's own posts.
        if (TrStatic.isCurrentUuid(square.getUid())){ //为自己的动态;
            holder.findView(R.id.more_fun).setVisibility(View.VISIBLE);
            holder.findView(R.id.more_fun).setOnClickListener(new MoreFunClickListener(this,square));
        }
        else holder.findView(R.id.more_fun).setVisibility(View.GONE);

        // For the listed sourceType values, tapping the avatar area or the name opens the author's
        // profile through ActionRouter.openUser with only the uuid filled in.
        if (TrStatic.sourceType.equals("6") || TrStatic.sourceType.equals("14") || TrStatic.sourceType.equals("1") || TrStatic.sourceType.equals("13") || TrStatic.sourceType.equals("16") || TrStatic.sourceType.equals("3") || TrStatic.sourceType.equals("22") || TrStatic.sourceType.equals("12")) {
            holder.findView(R.id.header_wrap).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        SuperBean superBean = new SuperBean();
                        superBean.setUuid(square.getUid());
                        ActionRouter.openUser(superBean);
                }
            });

            holder.findView(R.id.name).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        SuperBean superBean = new SuperBean();
                        superBean.setUuid(square.getUid());
                        ActionRouter.openUser(superBean);
                }
            });
        }

        // Only app id 14 shows cun_msg; tapping it opens route 2012 with the post's cun mId and
        // message as title.
        if (TrStatic.getAppIdInt() == 14 && StringUtil.isNotEmpty(square.getCunMsg())) {
            holder.findView(R.id.cun_msg_wrap).setVisibility(View.VISIBLE);
            holder.setText(R.id.cun_msg, square.cunMsg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("queryCunMId", square.getCunMId());

                    bundle.putString("title", square.getCunMsg());
                    ActionRouter.open(2012, bundle);
                }
            });
        }
        // The address row is shown for every app except 15, rendered from HTML, with an
        // app-specific left icon for apps 16 and 6.
        if ((!TrStatic.appId.equals("15")) && StringUtil.isNotEmpty(square.getAddress())) {
            holder.findView(R.id.address_wrap).setVisibility(View.VISIBLE);
            ((SuperTextView) holder.findView(R.id.address)).setLeftString(Html.fromHtml(square.getAddress()));
            if (TrStatic.appId.equals("16")) {
                ((SuperTextView) holder.findView(R.id.address)).setLeftIcon(R.drawable.gcw);
            }
            if (TrStatic.appId.equals("6")) {
                ((SuperTextView) holder.findView(R.id.address)).setLeftIcon(R.drawable.jiaotang_address);
            }
            // Both the wrap and the text view get the same handler: posts whose app is 15 open the
            // frame detail of their second category, others open route 2012 filtered by the
            // address's cun mId.
            if (TrStatic.appId.equals("14") || TrStatic.sourceType.equals("6")) {

                holder.findView(R.id.address_wrap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (square.getApp() == 15) {
                            SuperBean superBean = new SuperBean();
                            superBean.setmId(square.getSecondCategoryMId());
                            TrStatic.openFrameDetail(superBean);
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("queryCunMId", square.getAddressCunMId());
                        bundle.putString("title", square.getAddress());
                        ActionRouter.open(2012, bundle);
                    }
                });

                holder.findView(R.id.address).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (square.getApp() == 15) {
                            SuperBean superBean = new SuperBean();
                            superBean.setmId(square.getSecondCategoryMId());
                            TrStatic.openFrameDetail(superBean);
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("queryCunMId", square.getAddressCunMId());
                        bundle.putString("title", square.getAddress());
                        ActionRouter.open(2012, bundle);
                    }
                });
            }


        }
        // App 15 uses html_text instead: plain address text with its image loaded into the left
        // icon, resized to 100 by 100 layout units.
        if (TrStatic.appId.equals("15") && StringUtil.isNotEmpty(square.getAddress())) {
            holder.findView(R.id.html_text_wrap).setVisibility(View.VISIBLE);
            SuperTextView superTextView = (SuperTextView) holder.findView(R.id.html_text);
            superTextView.setLeftString(square.getAddress());
            TrStatic.loadImageDefault(superTextView.getLeftIconIV(), square.getAddressImgUrl());
            ViewGroup.LayoutParams layoutParams = superTextView.getLeftIconIV().getLayoutParams();
            layoutParams.width = 100;
            layoutParams.height = 100;
            superTextView.getLeftIconIV().setLayoutParams(layoutParams);
        }


            holder.findView(R.id.category).setVisibility(View.GONE);
        holder.findView(R.id.header_item).setVisibility(View.VISIBLE);

        holder.findView(R.id.action).setVisibility(View.VISIBLE);


        // Each item's photo grid joins the shared pool and does not scroll on its own, leaving
        // scrolling to the outer list.
        WrapRecyclerView wrapRecyclerView = (WrapRecyclerView) holder.findView(R.id.itemRecyclerView);
        wrapRecyclerView.setNestedScrollingEnabled(false);
        wrapRecyclerView.setRecycledViewPool(pool);
        wrapRecyclerView.setItemViewCacheSize(100);
        wrapRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // sImages strings take precedence and are expanded to full URLs; the ready-made Photo list
        // is used only when sImages yields nothing.
        List<Photo> photos = new ArrayList<>();
        if (square.getSImages() != null && square.getSImages().size() > 0) {
            photos = new ArrayList<>();
            for (int i = 0; i < square.getSImages().size(); i++) {
                Photo photo = new Photo();
                photo.setImgUrl(TrStatic.getFullImageUrl((String) square.getSImages().get(i)));
                photos.add(photo);
            }
        }
        if (photos.size() == 0 && square.getPhotos() != null && square.getPhotos().size() > 0) {
            photos = square.getPhotos();
        }
        // Column count follows the photo count: 1 photo gives 1 column, 2 or 4 give 2 (a 2x2
        // square for four), and 3, 5 or more give 3.
        if (photos != null && photos.size() > 0) {
            wrapRecyclerView.setVisibility(View.VISIBLE);
            int spanCount;
            if (photos.size() == 1) {
                spanCount = 1;
            } else if (photos.size() == 2 || photos.size() == 4) {
                spanCount = 2;
            } else {
                spanCount = 3;
            }

            wrapRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
            // A new PhotoAdapter is built when the holder has no adapter; otherwise the existing
            // one only receives the new list.
            if (holder.adapter == null) {
                wrapRecyclerView.setAdapter(new PhotoAdapter(this, photos, spanCount, photos, wrapRecyclerView).setLoadMoreEnabled(false).build());
            } else {
                holder.adapter.replaceData(photos);
            }
        } else {
            wrapRecyclerView.setVisibility(View.GONE);
        }

        // Text handed to TrStatic.bindReadClick with the open-detail callback. With summary "hi"
        // and 3 sImages it reads nickname + "发布了一条文字内容和3张图片,文字内容是:hi"; a summary with a video
        // names one video; anything else, including an empty summary, uses the plain form.
        String text = "";
        if (StringUtil.isNotEmpty(square.getSummary()) && square.getSImages() != null && square.getSImages().size() > 0) {
            text = square.getNickname() + "发布了一条文字内容和" + square.getSImages().size() + "张图片,";
            text += "文字内容是:" + square.getSummary();
        } else if (StringUtil.isNotEmpty(square.getSummary()) && StringUtil.isNotEmpty(square.getVideoUrl())) {
            text = square.getNickname() + "发布了一条文字内容和一个视频,";
            text += "文字内容是:" + square.getSummary();
        } else {
            text = square.getNickname() + "发布了一条文字内容，内容是: " + square.getSummary();
        }
        TrStatic.bindReadClick(holder.findView(R.id.parent), text, new ItemOpenListener(this, square));

        // An empty avatar is replaced by a fixed default image URL and written back into the bean,
        // so later binds see it as set.
        if (StringUtil.isEmpty(square.getAvatar())) {
            square.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
        }
        holder.loadImage(R.id.header, square.getAvatar(), presenter.activity);
        holder.setText(R.id.name, square.getNickname());


        // createTime is normalized, then formatted. On a ParseException the time text is cleared.
        String datetime = TextNormalizer.normalizeTimestamp("" + square.getCreateTime());
        try {
            String time = DateFormatter.formatDate(datetime);
            holder.setText(R.id.time, time);
        } catch (ParseException e) {
            e.printStackTrace();
            holder.setText(R.id.time, "");
        }
        // These four start visible; the summary check and the stype branch below hide what does
        // not apply.
        holder.findView(R.id.video).setVisibility(View.VISIBLE);
        holder.findView(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
        holder.findView(R.id.content).setVisibility(View.VISIBLE);
        holder.findView(R.id.img_wrap).setVisibility(View.VISIBLE);

        if (StringUtil.isEmpty(square.getSummary())) {
            holder.findView(R.id.content).setVisibility(View.GONE);
        } else {
            holder.setText(R.id.content, square.getSummary());
        }


        // stype 1 shows the video cover; 3 keeps only the image block; 4 adds the album message
        // that opens route 2010 with the album's mId, fun and cun id; any other stype, including
        // 5, hides all three blocks.
        if (square.getStype() == 1) { //视频
            holder.loadImage(R.id.video, square.getCover(), presenter.activity);
            holder.findView(R.id.album_detail).setVisibility(View.GONE);
            holder.findView(R.id.img_wrap).setVisibility(View.GONE);
        } else if (square.getStype() == 3) {
            holder.findView(R.id.zuopin_wrap).setVisibility(View.GONE);
            holder.findView(R.id.album_detail).setVisibility(View.GONE);
            holder.findView(R.id.img_wrap).setVisibility(View.VISIBLE);


        } else if (square.getStype() == 4) {
            holder.findView(R.id.zuopin_wrap).setVisibility(View.GONE);

            if (StringUtil.isNotEmpty(square.getAlbumMsg())) {
                ((SuperTextView) holder.findView(R.id.album_msg)).setLeftString(square.getAlbumMsg());
            } else {
                ((SuperTextView) holder.findView(R.id.album_msg)).setLeftString("");
            }

            holder.findView(R.id.img_wrap).setVisibility(View.VISIBLE);
            holder.findView(R.id.album_msg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("albumMId", square.getAlbumMId());
                    bundle.putInt("fun", square.getAlbumFun());
                    bundle.putString("cunId", square.getAlbumCunId());

                    ActionRouter.open(2010, bundle);
                }
            });

        } else {
            holder.findView(R.id.img_wrap).setVisibility(View.GONE);
            holder.findView(R.id.zuopin_wrap).setVisibility(View.GONE);
            holder.findView(R.id.album_detail).setVisibility(View.GONE);
        }


        holder.setNumberText(R.id.discuss_total, square.getDiscuss_total());
        holder.setNumberText(R.id.likes_total, square.getLikes_total());

        // islike 0 shows unLike, which adds a like when tapped; otherwise liked is shown and
        // tapping it removes the like.
        if (square.getIslike() == 0) {
            holder.findView(R.id.liked).setVisibility(View.GONE);
            holder.findView(R.id.unLike).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.unLike).setVisibility(View.GONE);
            holder.findView(R.id.liked).setVisibility(View.VISIBLE);
        }

        // stype 5 shows the article card; a missing cover falls back to a fixed image URL, and a
        // tap opens the article through ArticleClickListener.
        if (square.getStype() == 5) { //文章推荐
            holder.findView(R.id.article_wrap).setVisibility(View.VISIBLE);
            if (square.getArticle_coverImg() == null) {
                holder.loadImage(R.id.remen_img,
                                "http://mms1.baidu.com/it/u=3680036132,561969712&fm=253&app=138&f=JPEG&fmt=auto&q=75?w=852&h=480",
                                presenter.activity);
            } else {
                    holder.loadImage(R.id.remen_img, square.getArticle_coverImg(),
                                    presenter.activity);
            }
            holder.setText(R.id.remen_title, square.getArticle_title());
            holder.setText(R.id.summary, square.getArticle_des());
            holder.findView(R.id.article_wrap).setOnClickListener(new ArticleClickListener(this, square));
        } else {
            holder.findView(R.id.article_wrap).setVisibility(View.GONE);
        }

        // New listeners are created on every bind so each holds the current holder and bean; the
        // like listeners change the bean in place, keeping it in step with what they display.
        holder.findView(R.id.liked).setOnClickListener(new LikeClickListener(this, holder, square));

        holder.findView(R.id.unLike).setOnClickListener(new UnlikeClickListener(this, holder, square));

        holder.findView(R.id.report).setOnClickListener(new ReportClickListener(this, square));

        MaterialIconView  imageView = (MaterialIconView) holder.findView(R.id.icon_more);

        imageView.setIcon(MaterialIconCatalog.Icon.ACCOUNT_CARD_DETAILS);
    }


    final SquareListPresenter presenter;

    /**
     * squares is the presenter's own list, which the presenter later passes back through
     * replaceData and addData after changing it.
     */
    SquareAdapter(SquareListPresenter presenter, Collection squares, RecyclerView.RecycledViewPool pool) {
        super(squares);
        this.presenter = presenter;
        this.pool = pool;
    }

}
