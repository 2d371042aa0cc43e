/*
 * Holds one track's data as a mutable bean. Apart from the name fallback, each getter returns its
 * field as stored and each setter replaces it without checks. The title is both a public field and
 * a property, so writes through either path land in the same place.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * One audio track of a list or the player. Callers read title directly.
 */
public class XimaMp3 implements Serializable {
    /**
     * Public, so it can be written directly. getName reads it at call time, so a change here shows
     * through getName whenever name is null.
     */
    public String title;
    private String mId;
    private String name;
    private String playUrl64;
    private String coverLarge;
    private String coverMiddle;
    private String createdAt;
    /**
     * Unset numbers such as duration, playtimes, mp3Type and fun read as 0, so callers cannot tell
     * an unset value from a real zero.
     */
    private int duration;
    private int playtimes;
    private int mp3Type;
    private String fromWhere;
    private String detailType;
    private int fun;
    private String commentWebUrl;
    private Mp3Info mp3Info;
    /**
     * Both flags start false and change only through their setters. Nothing here ties hasDown to a
     * file or selected to any list.
     */
    private boolean hasDown;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /** The track's name; a track that has only a title (a download, a history row) shows its title. */
    public String getName() {
        // With name null and title "Intro" this returns "Intro". After setName("Part 1") it
        // returns "Part 1". A later setName(null) brings back the title, and with both null it
        // returns null.
        return name != null ? name : title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public String getCoverLarge() {
        return coverLarge;
    }

    public void setCoverLarge(String coverLarge) {
        this.coverLarge = coverLarge;
    }

    public String getCoverMiddle() {
        return coverMiddle;
    }

    public void setCoverMiddle(String coverMiddle) {
        this.coverMiddle = coverMiddle;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getPlaytimes() {
        return playtimes;
    }

    public void setPlaytimes(int playtimes) {
        this.playtimes = playtimes;
    }

    public int getMp3Type() {
        return mp3Type;
    }

    public void setMp3Type(int mp3Type) {
        this.mp3Type = mp3Type;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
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

    public String getCommentWebUrl() {
        return commentWebUrl;
    }

    public void setCommentWebUrl(String commentWebUrl) {
        this.commentWebUrl = commentWebUrl;
    }

    public Mp3Info getMp3Info() {
        return mp3Info;
    }

    public void setMp3Info(Mp3Info mp3Info) {
        this.mp3Info = mp3Info;
    }

    public boolean isHasDown() {
        return hasDown;
    }

    public void setHasDown(boolean hasDown) {
        this.hasDown = hasDown;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
