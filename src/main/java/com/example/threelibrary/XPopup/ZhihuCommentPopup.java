/*
 * Shows a centered popup listing SuperBean rows in a vertical recycler, with an optional header
 * title, and hands the tapped row to a listener before closing. onCreate reads title,
 * superBeanList and commonListener's owner list once to fill the header and build the adapter, so
 * callers set them before the popup is created. Height is capped at 85% of the screen.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.widget.VerticalRecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;
import com.lxj.xpopup.util.XPopupUtils;

public class ZhihuCommentPopup extends CenterPopupView {
    public ZhihuCommentPopup(Context context) {
        super(context);
    }

    /**
     * Starts empty so the adapter still binds when no list is set; setSuperBeanList swaps the
     * reference and does not copy it.
     */
    public List<SuperBean> superBeanList = new ArrayList<>();
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSuperBeanList(List<SuperBean> superBeanList) {
        this.superBeanList = superBeanList;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        recyclerView = findViewById(R.id.recyclerView);
        BaseRecyclerAdapter<SuperBean> mAdapter;
        TextView tittle = findViewById(R.id.title);
        // A null or empty title leaves the header text from the layout unchanged.
        if (StringUtils2.isNotEmpty(title)) {
            tittle.setText(title);
        }
        mAdapter = new BaseRecyclerAdapter<SuperBean>(superBeanList, R.layout.adapter_zhihu_comment) {


            @Override
            protected void convert(RecyclerViewHolder holder, SuperBean item, int position, int viewType) {
                holder.setText(R.id.name, item.getName());
                // The avatar is hidden unless the item provides an image resource or URL
                holder.getView(R.id.avatar).setVisibility(View.GONE);
                // Checks run in order, so the last one that matches decides the image: avatar URL
                // over cover URL over resource id.
                if (item.getCoverImgId() != 0) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.avatar, item.getCoverImgId());
                }
                if (StringUtils2.isNotEmpty(item.getCoverImg())) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImageDefault((ImageView) holder.getView(R.id.avatar), item.getCoverImg());
                }
                if (StringUtils2.isNotEmpty(item.getAvatar())) {
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImageDefault((ImageView) holder.getView(R.id.avatar), item.getAvatar());
                }

            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerViewHolder viewHolder, int position) {
                // position indexes the same list given to the adapter, and commonListener must be
                // set before any tap; the popup closes only after the callback returns.
                commonListener.onItemClick(superBeanList.get(position), position);
                dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerViewHolder viewHolder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain the recyclerView and title ids that onCreate looks up.
        return R.layout.custom_bottom_popup;
    }


    @Override
    protected int getMaxHeight() {
        // For example, a 2000px-tall screen gives 1700.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    public interface CommonListener {

        void onItemClick(SuperBean superBean, int position);
    }

    private ZhihuCommentPopup.CommonListener commonListener;

    public void setCommonListener(ZhihuCommentPopup.CommonListener commonListener) {
        this.commonListener = commonListener;
    }

    VerticalRecyclerView recyclerView;
}
