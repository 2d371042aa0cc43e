/*
 * Holds fields for many item kinds at once, so for any one kind most of them stay null or 0. Five
 * fields are public and also have getters and setters, while the rest are private behind
 * accessors. No method checks or derives any value.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * The general item bean (village, folder, chapter, article, location, text piece ...). Callers read
 * name, mId, ciId and checked directly as well as through the accessors.
 */
public class SuperBean implements Serializable {
    /**
     * Public, so code that writes name directly and code that calls setName share one field, and
     * no setter logic runs on the direct path.
     */
    public String name;
    /**
     * A String id separate from the int id below; its accessors are spelled getmId and setmId.
     */
    public String mId;
    public String ciId;
    /**
     * An int rather than a boolean, so it can hold more than two states; unset it is 0.
     */
    public int checked;
    /**
     * Public like the four fields above it; no decoding happens here, so callers handle the
     * conversion and a null value.
     */
    public String dataBase64Str;
    private int id;
    private String title;
    private String summary;
    private String des;
    private String address;
    private String avatar;
    private String coverImg;
    /**
     * coverImgId and coverImgColor are ints beside the string coverImg; both read 0 when absent,
     * so a real 0 cannot be told apart from an unset value.
     */
    private int coverImgId;
    private int coverImgColor;
    private String create_title;
    private String chapterMId;
    /**
     * A String rather than an int code, so compare it with equals, since == on Strings compares
     * references.
     */
    private String detailType;
    /**
     * Both fun and hasGuanzhu are ints that read 0 when absent; nothing here limits their range.
     */
    private int fun;
    private int hasGuanzhu;
    /**
     * lat and lng are Strings, so any numeric use needs parsing first, which is where a malformed
     * value would fail.
     */
    private String lat;
    private String lng;
    private String adcode;
    /**
     * Held as a String with no format check.
     */
    private String uuid;
    private String zi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getCiId() {
        return ciId;
    }

    public void setCiId(String ciId) {
        this.ciId = ciId;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public String getDataBase64Str() {
        return dataBase64Str;
    }

    public void setDataBase64Str(String dataBase64Str) {
        this.dataBase64Str = dataBase64Str;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getCoverImgId() {
        return coverImgId;
    }

    public void setCoverImgId(int coverImgId) {
        this.coverImgId = coverImgId;
    }

    public int getCoverImgColor() {
        return coverImgColor;
    }

    public void setCoverImgColor(int coverImgColor) {
        this.coverImgColor = coverImgColor;
    }

    public String getCreate_title() {
        return create_title;
    }

    public void setCreate_title(String create_title) {
        this.create_title = create_title;
    }

    public String getChapterMId() {
        return chapterMId;
    }

    public void setChapterMId(String chapterMId) {
        this.chapterMId = chapterMId;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public int getFun() {
        return fun;
    }

    public void setFun(int fun) {
        this.fun = fun;
    }

    public int getHasGuanzhu() {
        return hasGuanzhu;
    }

    public void setHasGuanzhu(int hasGuanzhu) {
        this.hasGuanzhu = hasGuanzhu;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getZi() {
        return zi;
    }

    public void setZi(String zi) {
        this.zi = zi;
    }
}
