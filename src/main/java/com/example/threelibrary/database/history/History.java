/*
 * Holds one history row as a bean that xUtils maps to the "history" table, with a getter and
 * setter for each field. Apart from that mapping, getList turns a raw Cursor into History objects
 * by column name through the helpers text and number. This lets it work for queries that select
 * only some of the columns. fromWhere and yuliu4 are public and also have accessors, so both
 * routes reach the same field.
 */
package com.example.threelibrary.database.history;

import android.database.Cursor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A history row (read-aloud text, played track, chapter read), stored by xUtils in the "history"
 * table; its id is mId. hType is the kind of row, updated_at the time it was written; fromWhere and
 * yuliu4 (a saved result as JSON) are read directly.
 */
@Table(name = "history")
public class History implements Serializable {
    /**
     * autoGen is false, so the caller must set mId before saving, and the same mId always names
     * the same row.
     */
    @Column(name = "mId", isId = true, autoGen = false)
    private String mId;
    @Column(name = "uuid")
    private String uuid;
    @Column(name = "cateGory")
    private String cateGory;
    /**
     * A primitive int, so a missing value reads as 0.
     */
    @Column(name = "hType")
    private int hType;
    @Column(name = "title")
    private String title;
    @Column(name = "summary")
    private String summary;
    @Column(name = "url")
    private String url;
    @Column(name = "coverImg")
    private String coverImg;
    @Column(name = "duration")
    private String duration;
    @Column(name = "historyTime")
    private String historyTime;
    /**
     * getList reads it back as a long. A NULL or absent column gives 0.
     */
    @Column(name = "updated_at")
    private long updated_at;
    @Column(name = "status")
    private int status;
    @Column(name = "fromWhere")
    public String fromWhere;
    @Column(name = "yuliu1")
    private String yuliu1;
    @Column(name = "yuliu2")
    private String yuliu2;
    @Column(name = "yuliu4")
    public String yuliu4;

    /**
     * Reads every row of a query on the history table into History objects, then closes the cursor.
     * Columns the query did not select are left unset.
     */
    public List<History> getList(Cursor cursor) {
        // Builds new objects rather than filling this one, so the instance it is called on is left
        // unchanged.
        List<History> list = new ArrayList<>();
        // A null cursor gives an empty list, and there is nothing to close.
        if (cursor == null) {
            return list;
        }
        // The finally block closes the cursor even when a read throws, so the caller must not use
        // the cursor after this call.
        try {
            // moveToNext steps on from the cursor's current position, so rows the caller has
            // already moved past are skipped. A fresh cursor yields every row, and an empty result
            // gives an empty list.
            while (cursor.moveToNext()) {
                History h = new History();
                h.mId = text(cursor, "mId");
                h.uuid = text(cursor, "uuid");
                h.cateGory = text(cursor, "cateGory");
                // The long from number is narrowed to int. For example, a query selecting only mId
                // and title gives objects with those two set, with hType, status and updated_at at
                // 0 and the other text fields null.
                h.hType = (int) number(cursor, "hType");
                h.title = text(cursor, "title");
                h.summary = text(cursor, "summary");
                h.url = text(cursor, "url");
                h.coverImg = text(cursor, "coverImg");
                h.duration = text(cursor, "duration");
                h.historyTime = text(cursor, "historyTime");
                h.updated_at = number(cursor, "updated_at");
                h.status = (int) number(cursor, "status");
                h.fromWhere = text(cursor, "fromWhere");
                h.yuliu1 = text(cursor, "yuliu1");
                h.yuliu2 = text(cursor, "yuliu2");
                h.yuliu4 = text(cursor, "yuliu4");
                list.add(h);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * getColumnIndex returns -1 for a column the query did not select. That case and SQL NULL both
     * give null, so a missing column never raises an error here.
     */
    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Follows the same rule as text, but the fallback is 0, so a stored 0 and a missing value
     * can't be told apart.
     */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCateGory() {
        return cateGory;
    }

    public void setCateGory(String cateGory) {
        this.cateGory = cateGory;
    }

    public int gethType() {
        return hType;
    }

    public void sethType(int hType) {
        this.hType = hType;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getHistoryTime() {
        return historyTime;
    }

    public void setHistoryTime(String historyTime) {
        this.historyTime = historyTime;
    }

    public long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(long updated_at) {
        this.updated_at = updated_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public String getYuliu1() {
        return yuliu1;
    }

    public void setYuliu1(String yuliu1) {
        this.yuliu1 = yuliu1;
    }

    public String getYuliu2() {
        return yuliu2;
    }

    public void setYuliu2(String yuliu2) {
        this.yuliu2 = yuliu2;
    }

    public String getYuliu4() {
        return yuliu4;
    }

    public void setYuliu4(String yuliu4) {
        this.yuliu4 = yuliu4;
    }
}
