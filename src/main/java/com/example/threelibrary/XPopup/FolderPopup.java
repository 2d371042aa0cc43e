/*
 * Centered popup that lists SuperBean entries as a single-column checklist and reports selections
 * through CommonListener. setSuperBeanList converts and stores the list, and onCreate builds the
 * RecyclerView adapter on it. Each row click flips the entry's checked flag between 0 and 1, tells
 * the listener, and redraws that row. The submit button passes the whole list, with its flags, to
 * onSubmit, while the add button opens AddFolderActivity with the fun value of the bean given to
 * the constructor. setTitle only takes effect when called before onCreate, since the title is read
 * once there.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.add.AddFolderActivity;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.lxj.xpopup.core.CenterPopupView;

import java.util.ArrayList;
import java.util.List;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

public class FolderPopup extends CenterPopupView {
    public String title;
    /**
     * Holds the rows shown; setSuperBeanList replaces it with the result of
     * TrStatic.convertSuperBeans, and row clicks read and change entries in it by position.
     */
    public List<SuperBean> superBeanList=new ArrayList<>();
    BaseRecyclerAdapter<SuperBean> adapter;
    WrapRecyclerView recyclerView;
    private CommonListener commonListener;

    public SuperBean bean;
    public FolderPopup(Context context, SuperBean bean) {
        super(context);
        this.bean=bean;
    }
    @Override
    protected void onCreate() {
super.onCreate();
    recyclerView =  findViewById(R.id.recyclerView);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A single vertical span, so the staggered grid lays rows out as a plain list.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        TextView textView = findViewById(R.id.title);
        if(StringUtils2.isNotEmpty(title)){
            textView.setText(title);
        }
        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a listener is set, submit only reports the list. dismiss() runs here only when no
                // listener is set.
                if (commonListener!=null){
                    commonListener.onSubmit(superBeanList);
                }else{
                    dismiss();
                }

            }
        });
        if (bean!=null&&bean.getTitle()!=null){
            ((TextView)findViewById(R.id.create_title)).setText(bean.getCreate_title());
        }
        findViewById(R.id.add_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                // bean is used here without a null check, so this button needs a non-null bean
                // from the constructor.
                bundle.putInt("fun",bean.getFun());
                intent.putExtras(bundle);
                intent.setClass(getContext(), AddFolderActivity.class);
                getContext().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<SuperBean>(superBeanList) {
            @Override
            protected int getItemLayoutId(SuperBean bean) {
                return R.layout.adapter_zhihu_comment;
            }

            @Override
            protected void bindData(RecyclerViewHolder holder, SuperBean bean, final int position, int type) {
                holder.setText(R.id.name,bean.getName());
                holder.getView(R.id.avatar).setVisibility(View.GONE);

                // The avatar starts hidden, and each image source that is present makes it
                // visible. Later sources override earlier ones: for a bean with both a coverImgId
                // and an avatar URL, the avatar URL is loaded last and takes the view.
                if (bean.getCoverImgId()!=0){
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.avatar,bean.getCoverImgId());
                    // A non-zero color tints the resource icon; zero leaves the icon's own colors.
                    if (bean.getCoverImgColor()!=0){
                        TrStatic.tintImage(holder.getView(R.id.avatar),bean.getCoverImgColor());
                    }
                }

                if(StringUtils2.isNotEmpty(bean.getCoverImg())){
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImageDefault((ImageView) holder.getView(R.id.avatar),bean.getCoverImg());
                }
                if(StringUtils2.isNotEmpty(bean.getAvatar())){
                    holder.getView(R.id.avatar).setVisibility(View.VISIBLE);
                    TrStatic.loadImageDefault((ImageView) holder.getView(R.id.avatar),bean.getAvatar());
                }
                // Only the value 1 counts as checked; any other value hides the check mark.
                if(bean.checked==1){
                    holder.setImageResource(R.id.avatar_right,R.drawable.mdi_check_bold).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.avatar_right,R.drawable.mdi_check_bold);
                    TrStatic.tintImage(holder.getView(R.id.avatar_right),R.color.main);
                }else{
                    holder.setImageResource(R.id.avatar_right,R.drawable.mdi_check_bold).setVisibility(View.GONE);
                }

                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the bind-time position and turns 1 into 0 and any other value into
                        // 1, so the listener below sees the already changed bean.
                        if(superBeanList.get(position).checked==1){
                            superBeanList.get(position).setChecked(0);
                        }else{
                            superBeanList.get(position).setChecked(1);
                        }
                        if (commonListener!=null){
                            commonListener.onItemChecked(superBeanList.get(position),position);
                        }
                        // Redraws only the clicked row so its check mark matches the new flag.
                        adapter.updateItem(superBeanList,position);
                    }
                });
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setSuperBeanList(List<SuperBean> superBeanList) {
        // Before onCreate() runs, adapter is null and the converted list is only stored; onCreate()
        // builds the adapter from it. Afterwards the adapter is refreshed as well.
        List<SuperBean> superBeans = TrStatic.convertSuperBeans(superBeanList);
        this.superBeanList = superBeans;
        if (adapter!=null){
            adapter.refresh(superBeans);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.tags_popup;
    }

    public void setCommonListener(CommonListener commonListener) {
        this.commonListener = commonListener;
    }
    /**
     * onSubmit receives every row with its current flag, not only the checked ones; onItemChecked
     * fires after the flag has been flipped.
     */
    public  interface CommonListener{
        void onSubmit(List<SuperBean>beans);
        void onItemChecked(SuperBean bean,int pos);
    }
}
