package app.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.CommentBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ApiStatus;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The comment panel of a detail page: the comment list (below any header views the page adds
 * through commentAdapter) and an empty text go into the message area, the write box into the
 * comment area (into the top area, when a message board sets one). The comments of the item
 * (mediaId, with fun and detailType; with a parent mId, the replies to that comment) come from
 * the server's /discussList; one written here (signed in) goes to /insertDiscuss, is listed and is
 * reported to the action listener as code 10001. Tapping a comment opens its replies (detail 504).
 */
public class CommentPanel {
    public static final int ACTION_POSTED = 10001;
    public static final int CALLBACK_EMPTY = 2004;
    public static final int CALLBACK_LOADED = 2005;

    public interface CommentActionListener {
        void onAction(ApiStatus actionType);
    }

    public final Activity activity;
    public final String mediaId;
    public final int fun;
    public final String type;
    public final String detailType;
    public final CommentAdapter commentAdapter = new CommentAdapter(this);
    public final EmptyView emptyView;

    private final List<CommentBean> comments = new ArrayList<>();
    private int generation;   // the latest load or post: an answer to an earlier load is stale
    private final RecyclerView recyclerView;
    private final LinearLayout writeBox;
    private final EditText input;
    private LinearLayout msgArea;
    private LinearLayout topArea;
    private String parentMid;
    private int limit;
    private CommentActionListener actionListener;

    public CommentPanel(Activity activity, String mediaId, int fun, String type, String detailType) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.fun = fun;
        this.type = type;
        this.detailType = detailType;
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(commentAdapter);
        emptyView = new EmptyView(activity);
        writeBox = new LinearLayout(activity);
        writeBox.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(activity);
        input.setHint("写评论...");
        writeBox.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(activity);
        send.setText("发送");
        send.setOnClickListener(v -> post(input.getText().toString()));
        writeBox.addView(send);
    }

    /** Called after each refresh: 2004 when there is no comment, 2005 when comments show. */
    protected void onCallBack(CommenCallBackBean commenCallBackBean) {
    }

    public void setParentMid(String parentMid) {
        this.parentMid = parentMid;
    }

    /** Whether comments may be written here: shows or hides the write box. */
    public void setEnabled(boolean enabled) {
        writeBox.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Shows at most this many comments, the newest; 0 shows all. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTopArea(LinearLayout topArea) {
        this.topArea = topArea;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void bindAreas(LinearLayout msgArea, LinearLayout commentArea) {
        this.msgArea = msgArea;
        detach(recyclerView);
        detach(emptyView);
        detach(writeBox);
        if (msgArea != null) {
            msgArea.addView(recyclerView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            msgArea.addView(emptyView);
        }
        LinearLayout boxArea = topArea != null ? topArea : commentArea;
        if (boxArea != null) {
            boxArea.addView(writeBox, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    /** Loads the comments from the server and shows them; a load overtaken by a later load or post is dropped. */
    public void refresh() {
        RequestParams params = request("/discussList");
        final int asked = ++generation;
        TrStatic.requestGet(params, new Answer() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<CommentBean> bean = JsonParser.parse(result, CommentBean.class);
                if (asked == generation && bean != null && bean.getTypeCode() == 1 && bean.getDataList() != null) {
                    comments.clear();
                    comments.addAll(bean.getDataList());
                    show();
                }
            }
        });
    }

    private RequestParams request(String path) {
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + path);
        params.addQueryStringParameter("mId", "" + mediaId);
        params.addQueryStringParameter("fun", "" + fun);
        params.addQueryStringParameter("detailType", "" + detailType);
        if (!TextUtils.isEmpty(parentMid)) {
            params.addQueryStringParameter("queryParentMId", parentMid);
        }
        return params;
    }

    /** Shows the comments (within the limit) or the empty text, and reports which. */
    private void show() {
        int from = limit > 0 ? Math.max(0, comments.size() - limit) : 0;
        commentAdapter.setItems(comments.subList(from, comments.size()));
        emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        CommenCallBackBean<CommentBean> bean = new CommenCallBackBean<>();
        bean.setCallBackType(comments.isEmpty() ? CALLBACK_EMPTY : CALLBACK_LOADED);
        bean.setDataList(new ArrayList<>(comments));
        onCallBack(bean);
    }

    /** Scrolls the page (or the list, when it scrolls by itself) to its last comment. */
    public void scrollToEnd() {
        ViewParent parent = msgArea == null ? null : msgArea.getParent();
        while (parent != null) {
            if (parent instanceof NestedScrollView) {
                ((NestedScrollView) parent).fullScroll(View.FOCUS_DOWN);
                return;
            }
            if (parent instanceof ScrollView) {
                ((ScrollView) parent).fullScroll(View.FOCUS_DOWN);
                return;
            }
            parent = parent.getParent();
        }
        if (commentAdapter.getItemCount() > 0) {
            recyclerView.scrollToPosition(commentAdapter.getItemCount() - 1);
        }
    }

    private void post(String text) {
        if (TextUtils.isEmpty(text.trim()) || !TrStatic.checkLogin(true)) {
            return;
        }
        RequestParams params = request("/insertDiscuss");
        params.addQueryStringParameter("content", text.trim());
        TrStatic.requestGet(params, new Answer() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<CommentBean> bean = JsonParser.parse(result, CommentBean.class);
                if (type != 2 || bean == null || bean.getTypeCode() != 1 || bean.getData() == null) {
                    return;
                }
                generation++;
                comments.add(bean.getData());
                input.setText("");
                show();
                scrollToEnd();
                if (actionListener != null) {
                    ApiStatus status = new ApiStatus();
                    status.setCode(ACTION_POSTED);
                    actionListener.onAction(status);
                }
            }
        });
    }

    /** Opens the replies to a comment of this item: the detail page 504 of that discussion. */
    void openReplies(CommentBean comment) {
        if (!TextUtils.isEmpty(parentMid) || comment.getmId() == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent().setClassName(activity,
                "com.example.threelibrary.detail.SuperDetailActivity");
        intent.putExtra("mId", mediaId);
        intent.putExtra("fun", fun);
        intent.putExtra("detailType", "504");
        intent.putExtra("queryParentMId", comment.getmId());
        activity.startActivity(intent);
    }

    /** A request callback that needs only the answer. */
    private abstract static class Answer implements TrStatic.HttpCallback {
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    /** Takes the panel's views off the screen and drops its listener. */
    public void release() {
        actionListener = null;
        detach(recyclerView);
        detach(emptyView);
        detach(writeBox);
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The text shown while there is no comment. */
    public static class EmptyView extends TextView {
        public EmptyView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setPadding(0, 48, 0, 48);
            setText("暂无评论");
        }

        public void setEmptyText(String text) {
            setText(text);
        }
    }

    /** The comment list, under header views that the detail page adds with addHeaderView. */
    public static class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_COMMENT = -1;
        private final CommentPanel panel;
        private final List<View> headers = new ArrayList<>();
        private final List<CommentBean> items = new ArrayList<>();
        private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        CommentAdapter(CommentPanel panel) {
            this.panel = panel;
        }

        /** Adds a header view above the comments. */
        public void addHeaderView(View header) {
            headers.add(header);
            notifyDataSetChanged();
        }

        void setItems(List<CommentBean> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headers.size() ? position : TYPE_COMMENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_COMMENT) {
                TextView text = new TextView(parent.getContext());
                text.setPadding(24, 16, 24, 16);
                view = text;
            } else {
                view = headers.get(viewType);
                detach(view);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < headers.size()) {
                return;
            }
            CommentBean comment = items.get(position - headers.size());
            String who = comment.getNickname() == null ? "" : comment.getNickname() + "  ";
            ((TextView) holder.itemView).setText(who + format.format(new Date(comment.getCreateTime()))
                    + "\n" + comment.getContent());
            holder.itemView.setOnClickListener(v -> panel.openReplies(comment));
        }

        @Override
        public int getItemCount() {
            return headers.size() + items.size();
        }
    }
}
