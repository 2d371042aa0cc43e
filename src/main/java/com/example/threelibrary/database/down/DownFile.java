/*
 * Holds one download record as a plain bean that xUtils maps column by column to the "downfile"
 * table, with a getter and setter for each field. Rows are written and read through xUtils
 * selectors. FavoriteManager.address, for one, looks up a row by mId, the current uuid and a
 * cateGory of "1" or "1001", then plays the stored path only when it names an existing file.
 * Because the bean is Serializable, it can be put whole into intents or bundles.
 */
package com.example.threelibrary.database.down;

import com.arialyy.aria.core.download.DownloadEntity;
import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A download, stored by xUtils in the "downfile" table; its id is the item's mId. cateGory holds the
 * fun as text ("1" video, "4" music, "1001" web video), created_at the time the row was made (ms).
 * taskId is the Aria task id (0 while none); downloadEntity is the Aria state joined in for display
 * and is neither stored nor serialized.
 */
@Table(name = "downfile")
public class DownFile implements Serializable {
    /**
     * autoGen is false, so xUtils does not make the id: the caller must set mId before saving, and
     * two downloads with the same mId share one primary key.
     */
    @Column(name = "mId", isId = true, autoGen = false)
    private String mId;
    /**
     * Ties the row to a user. The offline lookup compares it with TrStatic.getUuid(), so a row
     * saved under another uuid is not found.
     */
    @Column(name = "uuid")
    private String uuid;
    /**
     * Stored as text, so queries must compare it against strings such as "1", not against numbers.
     */
    @Column(name = "cateGory")
    private String cateGory;
    @Column(name = "url")
    private String url;
    /**
     * May be null or may point at a file that is gone. The offline lookup checks both and then
     * falls back to the server address.
     */
    @Column(name = "path")
    private String path;
    @Column(name = "title")
    private String title;
    @Column(name = "coverImg")
    private String coverImg;
    @Column(name = "fromWhere")
    private String fromWhere;
    /**
     * An Integer with a default of 0, so a new row stores 0 unless it is set. The setter also
     * accepts null.
     */
    @Column(name = "fileType")
    private Integer fileType = 0;
    @Column(name = "detailType")
    private String detailType;
    /**
     * Follows the same default rule as fileType: it is 0 until set.
     */
    @Column(name = "fun")
    private Integer fun = 0;
    @Column(name = "parentMId")
    private String parentMId;
    /**
     * A primitive, so it is 0 when never set and can't be null.
     */
    @Column(name = "vIndex")
    private int vIndex;
    /**
     * fileSize and percent are kept as the text they were given; nothing here parses them as
     * numbers.
     */
    @Column(name = "fileSize")
    private String fileSize;
    @Column(name = "percent")
    private String percent;
    @Column(name = "taskId")
    private long taskId;
    @Column(name = "videoAdUrl")
    private String videoAdUrl;
    @Column(name = "apiResult")
    private String apiResult;
    @Column(name = "logoListStr")
    private String logoListStr;
    @Column(name = "m3u8Content")
    private String m3u8Content;
    @Column(name = "m3u8Http")
    private String m3u8Http;
    @Column(name = "m3u8Tihuan")
    private String m3u8Tihuan;
    @Column(name = "m3u8Type")
    private String m3u8Type;
    /**
     * The initializer stamps each new object with the time it was built, in milliseconds since the
     * epoch. setCreated_at, or a value loaded from the table, replaces it.
     */
    @Column(name = "created_at")
    private long created_at = System.currentTimeMillis();
    private boolean selected;
    private transient DownloadEntity downloadEntity;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }

    public Integer getFileType() {
        return fileType;
    }

    public void setFileType(Integer fileType) {
        this.fileType = fileType;
    }

    public String getDetailType() {
        return detailType;
    }

    public void setDetailType(String detailType) {
        this.detailType = detailType;
    }

    public Integer getFun() {
        return fun;
    }

    public void setFun(Integer fun) {
        this.fun = fun;
    }

    public String getParentMId() {
        return parentMId;
    }

    public void setParentMId(String parentMId) {
        this.parentMId = parentMId;
    }

    public int getvIndex() {
        return vIndex;
    }

    public void setvIndex(int vIndex) {
        this.vIndex = vIndex;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getVideoAdUrl() {
        return videoAdUrl;
    }

    public void setVideoAdUrl(String videoAdUrl) {
        this.videoAdUrl = videoAdUrl;
    }

    public String getApiResult() {
        return apiResult;
    }

    public void setApiResult(String apiResult) {
        this.apiResult = apiResult;
    }

    public String getLogoListStr() {
        return logoListStr;
    }

    public void setLogoListStr(String logoListStr) {
        this.logoListStr = logoListStr;
    }

    public String getM3u8Content() {
        return m3u8Content;
    }

    public void setM3u8Content(String m3u8Content) {
        this.m3u8Content = m3u8Content;
    }

    public String getM3u8Http() {
        return m3u8Http;
    }

    public void setM3u8Http(String m3u8Http) {
        this.m3u8Http = m3u8Http;
    }

    public String getM3u8Tihuan() {
        return m3u8Tihuan;
    }

    public void setM3u8Tihuan(String m3u8Tihuan) {
        this.m3u8Tihuan = m3u8Tihuan;
    }

    public String getM3u8Type() {
        return m3u8Type;
    }

    public void setM3u8Type(String m3u8Type) {
        this.m3u8Type = m3u8Type;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns null until setDownloadEntity is called. It is also null after the object has been
     * deserialized, because the field is transient.
     */
    public DownloadEntity getDownloadEntity() {
        return downloadEntity;
    }

    public void setDownloadEntity(DownloadEntity downloadEntity) {
        this.downloadEntity = downloadEntity;
    }
}
