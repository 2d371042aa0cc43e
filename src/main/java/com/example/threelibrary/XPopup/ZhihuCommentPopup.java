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
import com.lxj.xpopup.util.h_2;
import com.lxj.xpopup.widget.VerticalRecyclerView;

import java.util.ArrayList;
import java.util.List;

import w8.a_2;
import w8.d_2;
import w8.e_2;

public class ZhihuCommentPopup extends CenterPopupView {
    public ZhihuCommentPopup(Context context) {
        super(context);
    }

    public List<SuperBean> superBeanList = new ArrayList<>();
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Call before the popup builds its content; the adapter takes the list held at that moment, so
     * a later call does not reach it.
     */
    public void setSuperBeanList(List<SuperBean> superBeanList) {
        this.superBeanList = superBeanList;
    }

    @Override
    protected void D() {
        super.D();
        recyclerView = findViewById(R.id.recyclerView);
        d_2<SuperBean> mAdapter;
        TextView tittle = findViewById(R.id.title);
        // An empty or null title leaves whatever text the layout already gives this view.
        if (StringUtils2.isNotEmpty(title)) {
            tittle.setText(title);
        }
        mAdapter = new a_2<SuperBean>(superBeanList, R.layout.adapter_zhihu_comment) {


            @Override
            protected void R(e_2 holder, SuperBean item, int position) {
                holder.S(R.id.name, item.getName());
                // The avatar is hidden unless the item provides an image resource or URL
                holder.P(R.id.avatar).setVisibility(View.GONE);
                // The checks run in order, so when several sources are set the avatar URL is
                // applied last.
                if (item.getCoverImgId() != 0) {
                    holder.P(R.id.avatar).setVisibility(View.VISIBLE);
                    holder.R(R.id.avatar, item.getCoverImgId());
                }
                if (StringUtils2.isNotEmpty(item.getCoverImg())) {
                    holder.P(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImageDefault((ImageView) holder.P(R.id.avatar), item.getCoverImg());
                }
                if (StringUtils2.isNotEmpty(item.getAvatar())) {
                    holder.P(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImageDefault((ImageView) holder.P(R.id.avatar), item.getAvatar());
                }

            }
        };
        mAdapter.P(new d_2.b_2() {
            @Override
            public void a(View view, RecyclerView.d0_2 viewHolder, int position) {
                // The position indexes this field, so it must still be the same list the adapter
                // was built with. A listener must be set before any click, or this throws
                // NullPointerException.
                commonListener.onItemClick(superBeanList.get(position), position);
                q();
            }

            @Override
            public boolean b(View view, RecyclerView.d0_2 viewHolder, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.custom_bottom_popup;
    }


    @Override
    protected int getMaxHeight() {
        // The cast truncates: a value of 2000 gives a maximum of 1700.
        return (int) (h_2.q(getContext()) * .85f);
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
