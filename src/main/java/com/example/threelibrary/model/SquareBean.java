/*
 * Flattens one feed post into a single bean whose fields serve different post kinds: media fields,
 * album fields and article_ fields. Which group is filled depends on stype, and nothing here
 * checks that the two match. Shared fields such as author, summary, counts and place apply to
 * every kind. Pictures come both as bare strings in sImages and as full Photo beans in photos.
 */
package com.example.threelibrary.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post of the square feed (stype 1 video, 3/4 album, 5 forwarded article). Callers read cunMsg directly.
 */
public class SquareBean implements Serializable {
    /**
     * Public as well as behind accessors, so direct writes and setCunMsg reach the same field.
     */
    public String cunMsg;
    /**
     * An int id held apart from the string mId; neither is derived from the other here.
     */
    private int id;
    private String mId;
    private String uid;
    private String nickname;
    private String avatar;
    private String summary;
    /**
     * Selects which field group below is meaningful; an unset stype stays 0, which matches none of
     * the kinds listed for this class.
     */
    private int stype;
    /**
     * A long with no unit fixed here; it reads 0 when absent.
     */
    private long createTime;
    /**
     * The getter and setter are spelled getSImages and setSImages with a capital S, while the
     * field is sImages.
     */
    private List<String> sImages;
    /**
     * Photo beans carry per-picture action flags, unlike the bare strings in sImages; either list
     * is null until set, so callers must check before iterating.
     */
    private List<Photo> photos;
    private String cover;
    private String videoUrl;
    /**
     * likes_total and discuss_total are plain ints with no lower bound checked, and both read 0
     * when absent.
     */
    private int likes_total;
    private int discuss_total;
    /**
     * An int, not a boolean; it reads 0 when absent.
     */
    private int islike;
    private int app;
    /**
     * address, addressCunMId and addressImgUrl describe the post's place as three independent
     * strings, any of which may be null.
     */
    private String address;
    private String addressCunMId;
    private String addressImgUrl;
    private String cunMId;
    private String secondCategoryMId;
    /**
     * The album fields are filled independently of stype here; albumFun is an int that reads 0
     * when absent.
     */
    private String albumMId;
    private int albumFun;
    private String albumCunId;
    private String albumMsg;
    /**
     * Starts the article field group, with articleMId as its id; article_articleType reads 0 when
     * absent.
     */
    private String articleMId;
    private int article_articleType;
    private String article_title;
    private String article_coverImg;
    private String article_des;

    public String getCunMsg() {
        return cunMsg;
    }

    public void setCunMsg(String cunMsg) {
        this.cunMsg = cunMsg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it shows up in this bean.
     */
    public List<String> getSImages() {
        return sImages;
    }

    public void setSImages(List<String> sImages) {
        this.sImages = sImages;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getLikes_total() {
        return likes_total;
    }

    public void setLikes_total(int likes_total) {
        this.likes_total = likes_total;
    }

    public int getDiscuss_total() {
        return discuss_total;
    }

    public void setDiscuss_total(int discuss_total) {
        this.discuss_total = discuss_total;
    }

    public int getIslike() {
        return islike;
    }

    public void setIslike(int islike) {
        this.islike = islike;
    }

    public int getApp() {
        return app;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressCunMId() {
        return addressCunMId;
    }

    public void setAddressCunMId(String addressCunMId) {
        this.addressCunMId = addressCunMId;
    }

    public String getAddressImgUrl() {
        return addressImgUrl;
    }

    public void setAddressImgUrl(String addressImgUrl) {
        this.addressImgUrl = addressImgUrl;
    }

    public String getCunMId() {
        return cunMId;
    }

    public void setCunMId(String cunMId) {
        this.cunMId = cunMId;
    }

    public String getSecondCategoryMId() {
        return secondCategoryMId;
    }

    public void setSecondCategoryMId(String secondCategoryMId) {
        this.secondCategoryMId = secondCategoryMId;
    }

    public String getAlbumMId() {
        return albumMId;
    }

    public void setAlbumMId(String albumMId) {
        this.albumMId = albumMId;
    }

    public int getAlbumFun() {
        return albumFun;
    }

    public void setAlbumFun(int albumFun) {
        this.albumFun = albumFun;
    }

    public String getAlbumCunId() {
        return albumCunId;
    }

    public void setAlbumCunId(String albumCunId) {
        this.albumCunId = albumCunId;
    }

    public String getAlbumMsg() {
        return albumMsg;
    }

    public void setAlbumMsg(String albumMsg) {
        this.albumMsg = albumMsg;
    }

    public String getArticleMId() {
        return articleMId;
    }

    public void setArticleMId(String articleMId) {
        this.articleMId = articleMId;
    }

    public int getArticle_articleType() {
        return article_articleType;
    }

    public void setArticle_articleType(int article_articleType) {
        this.article_articleType = article_articleType;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getArticle_coverImg() {
        return article_coverImg;
    }

    public void setArticle_coverImg(String article_coverImg) {
        this.article_coverImg = article_coverImg;
    }

    public String getArticle_des() {
        return article_des;
    }

    public void setArticle_des(String article_des) {
        this.article_des = article_des;
    }
}
