/*
 * Carries one recommended app's name, icon, summary, download address and screenshot list as a
 * plain serializable bean. Each screenshot is an ImgListBean.
 */
package com.example.threelibrary.model;

import java.io.Serializable;
import java.util.List;

/**
 * A recommended app with its screenshots.
 */
public class AppinfoBean implements Serializable {
    private String name;
    private String icon;
    private String summary;
    private String downUrl;
    /**
     * Null until set. The setter keeps the list it is given, not a copy, so later changes to that
     * list show through this bean. Because the field's type is the List interface, Java
     * serialization succeeds only if the list object itself is serializable.
     */
    private List<ImgListBean> imgList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public List<ImgListBean> getImgList() {
        return imgList;
    }

    public void setImgList(List<ImgListBean> imgList) {
        this.imgList = imgList;
    }

    /**
     * One screenshot and its caption.
     */
    public static class ImgListBean implements Serializable {
        /**
         * url and text are both null until set.
         */
        private String url;
        private String text;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
