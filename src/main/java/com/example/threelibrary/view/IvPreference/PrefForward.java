/*
 * Preference row that inflates R.layout.pref_forward into itself and shows a title, optional
 * description, subtitle, header image and forward arrow in a horizontal, vertically centred row.
 * The PrefBase constructor reads the attributes first. initViews then binds the child views and
 * applies the title, header image and description from those attributes. The other setters style
 * or toggle these children afterwards.
 */
package com.example.threelibrary.view.IvPreference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

public class PrefForward extends PrefBase {
    private TextView titleView;
    private TextView desView;
    private TextView subTitleView;
    private ImageView headerImageView;
    private ImageView arrowView;

    public PrefForward(Context context, AttributeSet attrs) {
        // super must run first so that title, des and headerImageRes are loaded before initViews
        // reads them.
        super(context, attrs);
        initViews(context);
    }

    protected void initViews(Context context) {
        LinearLayout.inflate(context, R.layout.pref_forward, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The child lookups must come before setHeaderImage and setDesText, which act on these
        // views.
        titleView = findViewById(R.id.pref_title);
        desView = findViewById(R.id.pref_des);
        subTitleView = findViewById(R.id.sub_title_text);
        headerImageView = findViewById(R.id.pref_head_img);
        arrowView = findViewById(R.id.forward_arrow);
        titleView.setText(title);
        setHeaderImage(headerImageRes);
        setDesText(des);
    }

    public void setArrowImage(int resourceId) {
        arrowView.setImageResource(resourceId);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE directly.
     */
    public void setArrowVisible(int visibility) {
        arrowView.setVisibility(visibility);
    }

    /**
     * 设置desView的显示文本
     */
    public void setDesText(String des) {
        // Null or empty text hides the description and keeps the previous des field.
        if (des != null && !des.equals("")) {
            this.des = des;
            desView.setVisibility(VISIBLE);
            desView.setText(des);
        } else {
            desView.setVisibility(GONE);
        }
    }

    /**
     * 设置headerImageView的显示图片
     */
    public void setHeaderImage(int res) {
        // A resource id of 0 hides the image, which is how a missing pref_header attribute ends up
        // hidden.
        if (res == 0) {
            headerImageView.setVisibility(GONE);
            return;
        }
        headerImageView.setVisibility(VISIBLE);
        headerImageView.setImageResource(res);
    }

    public void setPrefTitleColor(int color){
        if (titleView != null){
            titleView.setTextColor(color);
        }
    }

    public void setSubTitleColor(int color) {
        // A colour of 0 is read as "no colour given" and ignored, so fully transparent black
        // cannot be set here.
        if (color != 0) {
            subTitleView.setTextColor(color);
        }
    }

    public void setSubTitleContent(String text){
        if (subTitleView != null){
            subTitleView.setText(text);
        }
    }

    public void setSubTitleVisible(int visibility) {
        if (subTitleView != null){
            subTitleView.setVisibility(visibility);
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    public void setTitleSize(int size){
        if (titleView != null){
            // The size is in scaled pixels, so 16 gives 16sp.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
