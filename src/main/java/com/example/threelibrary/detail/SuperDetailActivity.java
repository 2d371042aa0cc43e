/*
 * Hosts a detail screen whose content is chosen from launch extras. It reads the title, "fun",
 * "detailType" and "queryParentMId", builds one CommentPanel, and then runs each matching branch.
 * A branch attaches a page helper (square, discuss, photo or web) to that panel and binds the
 * panel to the message and comment areas. The branches are separate if-tests rather than else-if,
 * so a fun value of 4 can add a web helper alongside a detailType branch. Results with type code
 * 10032 go to the share menu before the base class handles them, and onDestroy releases the panel
 * and some helpers.
 */
package com.example.threelibrary.detail;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ApiStatus;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.xutils.x;

import app.player.CommentPanel;
import app.detail.DiscussDetailPage;
import app.detail.PhotoDetailPage;
import app.detail.SquareDetailPage;
import app.detail.WebDetailHelper;

public class SuperDetailActivity extends BaseActivity {
    CommentPanel commentPanel;

    LinearLayout msgArea;
    LinearLayout commentArea;
    /**
     * Starts at -1 but is overwritten by getInt("fun") whenever extras exist. Bundle.getInt
     * returns 0 for a missing key, so -1 survives only when there are no extras.
     */
    public int funType3 = -1;
    /**
     * Passed to the comment panel, and reused as the discuss id for "504" and as the keyword for
     * "301" to "303". It is null when the extra is absent.
     */
    public String parentMid = null;
    SquareDetailPage bookDetailHelper = null;
    // detailType "12031" shows the same square header; SquareDetailPage is the fuller version of
    // SquareDetailPresenter.
    SquareDetailPage listDetailHelper = null;

    DiscussDetailPage profileDetailHelper = null;
    WebDetailHelper webDetailHelper = null;

    @Override

    public void postResultBean(ResultBean<SuperBean> baseBean) {

        // share result: pass the encoded data on to the share menu
        if (baseBean.getTypeCode() == 10032) {
            dismissLoading();
            String dataBase64Str = baseBean.getData().dataBase64Str;

            castActivity.shareInfo.setDataBase64Str(dataBase64Str);
            TrStatic.showShareMenu(castActivity.shareInfo);
        }

        // Runs for every result, the 10032 case included, so the base class still receives the
        // share result after the menu is shown.
        super.postResultBean(baseBean);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_deitail);
        setupActivity(this);

        if (extras != null) {

            // The default title is used only when the key is missing. The title bar and its center
            // text view are each null-checked before the text is set.
            String title = extras.getString("title", "详情");
            detailType = extras.getString("detailType");
            TextView titleText = titleBar != null ? titleBar.getCenterTextView() : null;
            if (titleText != null) {
                titleText.setText(title);
            }


        }


        TrStatic.getScreenWidth();
        TrStatic.getScreenHeight();

        getWindow().setFormat(PixelFormat.TRANSPARENT);

        LinearLayout webviewWrap = findViewById(R.id.webview_wrap);


        SmartRefreshLayout refreshLayout = findViewById(R.id.refreshLayout);

        if (extras != null) {
            funType3 = extras.getInt("fun");
           // Re-reads detailType with the fun number as its default. For example, extras with fun
           // = 4 and no "detailType" key give detailType "4", so none of the string branches match
           // and only the funType3 == 4 branch runs.
           detailType=extras.getString("detailType",funType3+"");
            parentMid = extras.getString("queryParentMId");
        }

        // Built only after funType3, detailType and parentMid have been read, so the panel
        // receives the final values. The "1" argument is passed as it stands.
        commentPanel = new CommentPanel(activity, mediaId, funType3, "1", detailType) {

            @Override
            protected void onCallBack(CommenCallBackBean commenCallBackBean) {
                int callBackType = commenCallBackBean.callBackType;
            }
        };
        commentPanel.setParentMid(parentMid);
        msgArea = this.findViewById(R.id.msg_area);
        commentArea = this.findViewById(R.id.comment_area);
        commentPanel.setEnabled(true);

        // For "2" and "12031" the same steps run: the square helper gets the item and member ids,
        // the areas are bound before init, then comments are refreshed and scrolled to the end.
        if (detailType.equals("2")) {

            bookDetailHelper = new SquareDetailPage(activity, commentPanel);
            bookDetailHelper.setSquareId(itemId);
            bookDetailHelper.setMemberId(mediaId);
            commentPanel.bindAreas(msgArea, commentArea);
            bookDetailHelper.init();
            commentPanel.refresh();
            commentPanel.scrollToEnd();
        }
        if (detailType.equals("12031")) {

            listDetailHelper = new SquareDetailPage(activity, commentPanel);
            listDetailHelper.setSquareId(itemId);
            listDetailHelper.setMemberId(mediaId);
            commentPanel.bindAreas(msgArea, commentArea);
            listDetailHelper.init();
            commentPanel.refresh();
            commentPanel.scrollToEnd();
        }
        if (detailType.equals("3")) {

            // The listener is registered before webDetailHelper is assigned. It only dereferences
            // the helper when an action arrives, and by then the assignment below has run.
            commentPanel.setLimit(2);
            commentPanel.setActionListener(new CommentPanel.CommentActionListener() {
                @Override
                public void onAction(ApiStatus actionType) {

                    int code = actionType.getCode();
                    switch (code) {

                        case 10001:
                            // forward the posted comment to the web page
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setCode(10001);
                            webDetailHelper.postEvent(eventMessage);

                            break;
                    }

                }
            });
            webDetailHelper = new WebDetailHelper(activity, commentPanel);


            // Without extras the web helper is created but never given a URL or loaded, and the
            // comment areas stay unbound in this branch.
            if (extras != null) {

                String webUrl = extras.getString("webUrl", "");
                Boolean progre = extras.getBoolean("progressViewStatus", true);
                webDetailHelper.setItemId(itemId);
                webDetailHelper.loadUrl(webUrl);
                webDetailHelper.setProgressViewStatus(progre);
                commentPanel.bindAreas(msgArea, commentArea);
                webDetailHelper.load();

            }

            // Scrolls the comments to the end 500 ms after loading starts. The activityAlive and
            // null checks make the task do nothing if the activity was destroyed in the meantime,
            // because onDestroy sets commentPanel to null.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityAlive) {
                        if (commentPanel != null) {
                            commentPanel.scrollToEnd();
                        }
                    }
                }
            }, 500);


        }
        if (funType3 == 4) {
            webDetailHelper = new WebDetailHelper(activity, commentPanel);

            String webUrl = "";
            // The default differs by case. With no extras, progre stays false. With extras but no
            // "progressViewStatus" key, getBoolean returns true.
            Boolean progre = false;
            if (extras != null) {

                webUrl = extras.getString("webUrl", "");
                Boolean progressViewStatus = extras.getBoolean("progressViewStatus", true);
                progre = progressViewStatus;
            }
            webDetailHelper.setItemId(itemId);
            webDetailHelper.loadUrl(webUrl);
            webDetailHelper.setProgressViewStatus(progre);

            // An empty URL skips loading and scrolls at once. Otherwise the page is loaded and the
            // scroll is deferred by 500 ms, as in the "3" branch.
            if (StringUtils2.isEmpty(webUrl)) {
                commentPanel.bindAreas(msgArea, commentArea);
                commentPanel.scrollToEnd();
            } else {
                commentPanel.bindAreas(msgArea, commentArea);
                webDetailHelper.load();
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) {
                            commentPanel.scrollToEnd();
                        }
                    }
                }, 500);
            }
        }
        if (detailType.equals("25")) {

            // The area above the messages is handed to the panel as its top area, and the list is
            // capped with limit 2.
            LinearLayout linearLayout = findViewById(R.id.msg_area_up);
            commentPanel.setTopArea(linearLayout);
            commentPanel.setLimit(2);
            commentPanel.bindAreas(msgArea, commentArea);
            commentPanel.emptyView.setEmptyText("暂时还没有留言哦");
            commentPanel.setActionListener(new CommentPanel.CommentActionListener() {
                @Override
                public void onAction(ApiStatus actionType) {

                    int code = actionType.getCode();
                    switch (code) {

                        case 10001:
                            // forward the posted comment to the web page
                            EventMessage eventMessage = new EventMessage();
                            eventMessage.setCode(10001);
                            // A message board has no web page unless fun is 4.
                            if (webDetailHelper != null) {
                                webDetailHelper.postEvent(eventMessage);
                            }

                            break;
                    }

                }
            });

            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityAlive) {
                        if (commentPanel != null) {

                            commentPanel.scrollToEnd();
                        }
                    }
                }
            }, 500);

        }
        if (detailType.equals("28")) {

            // Same setup as "25", except that the listener reads the action code without acting on
            // it, and the delayed scroll checks only that the panel is non-null.
            LinearLayout linearLayout = findViewById(R.id.msg_area_up);
            commentPanel.setTopArea(linearLayout);
            commentPanel.setLimit(2);
            commentPanel.bindAreas(msgArea, commentArea);
            commentPanel.emptyView.setEmptyText("暂时还没有留言哦");
            commentPanel.setActionListener(new CommentPanel.CommentActionListener() {
                @Override
                public void onAction(ApiStatus actionType) {

                    actionType.getCode().intValue();

                }
            });
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentPanel != null) {

                        commentPanel.scrollToEnd();
                    }
                }
            }, 500);

        }
        if (detailType.equals("504")) {

            // Same pattern as the square branches, plus parentMid as the discuss id. Comments are
            // scrolled but not refreshed here.
            profileDetailHelper = new DiscussDetailPage(activity, commentPanel);
            profileDetailHelper.setSquareId(itemId);
            profileDetailHelper.setMemberId(mediaId);
            profileDetailHelper.setDiscussId(parentMid);
            commentPanel.bindAreas(msgArea, commentArea);
            profileDetailHelper.init();
            commentPanel.scrollToEnd();
        }
        if ( detailType.equals("301") ||
                detailType.equals("302")||
                detailType.equals("303")
        ) {

            // This local variable of type PhotoDetailPage shadows the field of the same name. The
            // field therefore stays null in these branches, and the helper is reachable only
            // through the panel it was given.
            PhotoDetailPage profileDetailHelper = new PhotoDetailPage(activity, commentPanel);
            profileDetailHelper.setSquareId(itemId);
            profileDetailHelper.setMemberId(mediaId);
            profileDetailHelper.setKeyword(parentMid);
            commentPanel.bindAreas(msgArea, commentArea);
            profileDetailHelper.init();
            commentPanel.scrollToEnd();
        }



    }



    @Override
    protected void onDestroy() {
        // Releases the panel first, then nulls it so that a still-pending delayed scroll task sees
        // null and skips.
        commentPanel.release();
        commentPanel = null;
        // Cleanup is keyed on whether each helper was created, not on funType3 or detailType.
        if (bookDetailHelper != null) {
            if (bookDetailHelper != null) {
                bookDetailHelper.reset();
            }
        }
        if (webDetailHelper != null) {
            if (webDetailHelper != null) {
                webDetailHelper.release();
            }
        }
        super.onDestroy();

    }

    /**
     * Player state changes are ignored on this screen.
     */
    @Override
    public void onPlayerState(Context context, int state) {

    }
}
