package app.draft;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import cache.PublishDraftRequest;

/**
 * The square post being published (one at a time): its text, circle, the pictures still to upload
 * and those already uploaded, and the progress. Publishing sends it to /postSquare; a post that
 * goes through is announced as "publishCommentBean" and clears the failed-publish record, one that
 * fails is kept under TrStatic.failedCircleKey() (uploadPicsUrl, qiniuPicsUrl, content, selectTags,
 * percent) for the screens' retry/cancel banner.
 */
public class DraftState {
    private static final DraftState INSTANCE = new DraftState();

    private final List<String> uploadPics = new ArrayList<>();
    private final List<String> qiniuPics = new ArrayList<>();
    private final List<String> selectedPics = new ArrayList<>();
    private String content = "";
    private String selectTags = "";
    private int progress;
    private boolean publishing;

    public static DraftState getInstance() {
        return INSTANCE;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPercent(int percent) {
        setProgress(percent);
    }

    /** Local paths of the pictures not uploaded yet. */
    public List<String> getUploadPics() {
        return uploadPics;
    }

    /** Keys of the pictures already uploaded. */
    public List<String> getQiniuPics() {
        return qiniuPics;
    }

    /** The pictures picked on the publish screen (one list under the names the screens use). */
    public List<String> getSelectedPics() {
        return selectedPics;
    }

    public List<String> getTags() {
        return selectedPics;
    }

    public List<String> getCachedPics() {
        return selectedPics;
    }

    public List<String> getPicItems() {
        return selectedPics;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public String getSelectTags() {
        return selectTags;
    }

    /** The circle (secondCategoryMId) the post goes to. */
    public void setSelectTags(String selectTags) {
        this.selectTags = selectTags == null ? "" : selectTags;
    }

    /** Publishes the draft (the screens call it startPublish, publish or save). */
    public void startPublish() {
        if (publishing) {
            return;
        }
        publishing = true;
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", content);
        params.addQueryStringParameter("secondCategoryMId", selectTags);
        params.addQueryStringParameter("sImages", String.join(",", qiniuPics));
        params.addQueryStringParameter("fun", "2");
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            boolean done;

            @Override
            public void onSuccess(String result, int type) {
                if (type != 2) {
                    return;
                }
                done = true;
                ResultBean<SquareBean> bean = JsonParser.parse(result, SquareBean.class);
                if (bean != null && bean.getTypeCode() == 1 && bean.getData() != null) {
                    clear();
                    EventBus.getDefault().post(new EventMessage("publishCommentBean").setData(bean.getData()));
                } else {
                    keepFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                done = true;
                keepFailed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                if (!done) {
                    keepFailed();
                }
                publishing = false;
            }
        });
    }

    public void publish() {
        startPublish();
    }

    public void save() {
        startPublish();
    }

    private void clear() {
        uploadPics.clear();
        qiniuPics.clear();
        selectedPics.clear();
        content = "";
        selectTags = "";
        progress = 0;
        AppConfig.cacheDao.save(new PublishDraftRequest(TrStatic.failedCircleKey(), ""));
    }

    private void keepFailed() {
        keepFailed(uploadPics, qiniuPics, content, selectTags, progress);
    }

    /** Keeps a publish that failed, this draft's or the publish screen's, for the retry/cancel banner. */
    public static void keepFailed(List<String> uploadPics, List<String> qiniuPics, String content, String selectTags, int percent) {
        JSONObject record = new JSONObject();
        try {
            record.put("uploadPicsUrl", String.join(",", uploadPics));
            record.put("qiniuPicsUrl", String.join(",", qiniuPics));
            record.put("content", content == null ? "" : content);
            record.put("selectTags", selectTags == null ? "" : selectTags);
            record.put("percent", percent);
        } catch (JSONException e) {
            return;
        }
        AppConfig.cacheDao.save(new PublishDraftRequest(TrStatic.failedCircleKey(), record.toString()));
    }
}
