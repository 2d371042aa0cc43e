/*
 * Carries one comment's id, author nickname, avatar, text and creation time as a plain
 * serializable bean.
 */
package com.example.threelibrary.model;

import java.io.Serializable;

/**
 * A comment shown on its detail page.
 */
public class CommentBean implements Serializable {
    /**
     * Each text field is null until set.
     */
    private String mId;
    private String nickname;
    private String avatar;
    private String content;
    /**
     * A primitive long, so it reads 0 until set. This class fixes no unit for it.
     */
    private long createTime;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
