/*
 * Runs the screen that creates or edits an album. The user enters a name and summary, picks either
 * up to nine images or one video for a grid, and can choose a circle; submitting sends everything
 * to AddAlbumLoadingActivity under request code 2003. The first grid tap builds a type chooser,
 * PickTypeListener sets pickMode and maxPhotoCount and opens a picker, and onActivityResult cases
 * 3 and 4 append to photoPaths, which the adapter, the result handler and submitAlbum all share. A
 * video whose size is not below its duration times 105 is first re-encoded through FfmpegRunner in
 * transcodeVideo. When an albumMId arrives in the extras, the album's details are loaded for
 * editing and the album can be deleted.
 */
package com.example.threelibrary.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.FileSizeFormat;
import com.example.threelibrary.util.GlideImageLoader;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.LoadingPopupView;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import ffmpeg.FfmpegRunner;

import com.luck.picture.lib.config.SelectMimeType;

import com.lxj.xpopup.XPopup;

import com.luck.picture.lib.basic.PictureSelector;

import dialog.ActionSheetDialog;

import grow.GrowPhotoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddAlbumActivity extends BaseActivity {

    /**
     * Created empty in onCreate and read by the adapter, so no grid method may run before that. In
     * video mode it holds just the cover image path of the chosen video, and the grid's delete
     * button removes entries by tile index.
     */
    List<String> photoPaths; // Photo list for grid view
    private GridImageAdapter gridAdapter;
    private GridView photoGrid;
    /**
     * Caps both the number of grid tiles and the count passed to the pickers. PickTypeListener
     * sets it to 1 for video and to 9 for images.
     */
    int maxPhotoCount = 9;
    private ImageView syncAlbumIcon; // Sync to growth album icon
    /**
     * Built on the first grid tap in GridItemClickListener. onUploadGranted and the oversize
     * branch of transcodeVideo call show() on it, so both expect that tap to have happened first.
     */
    ActionSheetDialog mediaChooser;
    /**
     * Local path of the picked or transcoded video. It is sent as publish_video_path and is set to
     * "" when the video's tile is deleted.
     */
    private String videoPath;
    /**
     * Taken from the picked LocalMedia, or from the output file after transcoding. They are only
     * used in the check size < duration * 105.
     */
    private long videoSize, videoDuration;
    /**
     * A 150x150 frame and a frame at the video's own size. Both are recycled and set to null when
     * the video tile is deleted.
     */
    private Bitmap thumbnail, coverBitmap;
    /**
     * An empty value means no cover has been saved yet, and addVideoCover relies on that to avoid
     * adding a second cover.
     */
    private String videoCoverPath = "";

    private EditText nameEdit, summaryEdit; // Album name input field

    private RelativeLayout tagLayout;
    public int albumFun = 0; // Album type, 0 when missing
    private boolean publishToGrowth = false;
    /**
     * -1 means no media type chosen yet, 1 means video, 3 means images. Nothing in this class sets
     * it back to -1; in video mode the type chooser shows again once no video is left.
     */
    int pickMode = -1;
    private String videoRemoteUrl;
    private AlbumBean albumInfo;
    /**
     * Its ids are comma-joined into publish_circle_tags by submitAlbum. Nothing in this class adds
     * to it, so that value is "" here.
     */
    private ArrayList<CircleTagListEntity> circleTags = new ArrayList<>(); // Alternative tags
    public Boolean needSelectTag = false; // Whether to select tag
    public String albumMId = null; // Id of album to edit
    /**
     * Set to false by submitAlbum and set back to true only when the 2003 result comes back, so
     * both submit buttons stay inert while the publish screen is open.
     */
    private boolean submitEnabled = true; // Prevent multiple clicks on submit button
    public LunBoItemBean selectedCircle = null; // Selected circle
    /**
     * Set the first time transcodeVideo runs and never cleared, so onKeyDown also checks isShow()
     * and not just null.
     */
    public LoadingPopupView loadingPopup8; // Video conversion progress popup


    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the device's default time zone. For a
     * missing file, lastModified() returns 0, so the result is the epoch day in that zone.
     */
    private String getFileDate(String path) {
        File file = new File(path);
        Date date = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    // Save photo list
    private void savePhotoList() {
        // The shared GrowPhotoManager list is emptied first so that it ends up holding exactly one
        // GrowPhotoBean per path, in grid order, each starting with upload mode 0 and percent 0.
        GrowPhotoManager.getInstance().getPhotoList().clear();
        for (int index = 0; index < photoPaths.size(); index++) {
            String entry = photoPaths.get(index);
            String _date = getFileDate(photoPaths.get(index));
            GrowPhotoBean _added = new GrowPhotoBean();
            _added.setPhotoPath(entry);
            _added.setPhotoDate(_date);
            _added.setUploadMode(0);
            _added.setPercent(0);
            GrowPhotoManager.getInstance().getPhotoList().add(_added);
        }
    }

    // Add cover image for video
    private void addVideoCover() {
        // Called from submitAlbum in video mode. It appends a cover path to photoPaths, when none
        // was added yet, and redraws the grid.
        if (!StringUtils2.isEmpty(videoPath) && StringUtils2.isEmpty(videoCoverPath)) {
            // Both frames are rebuilt here, but only the large one is saved and used as the cover.
            thumbnail = createThumbnail(videoPath, 150, 150,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            coverBitmap = createThumbnail(videoPath, 600, 600,
                    MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            videoCoverPath = saveCoverBitmap(coverBitmap);
            photoPaths.add(videoCoverPath);
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Grabs a frame from the video with ThumbnailUtils and returns null when no frame can be read.
     * A width of 600 acts as a flag to keep the frame's own size, so a 1280x720 frame asked for at
     * 600x600 stays 1280x720. Any other size is scaled and center-cropped, so the same frame at
     * 150x150 becomes a 150x150 crop, and the source bitmap is recycled.
     */
    private Bitmap createThumbnail(String videoPath, int width,
                                   int height, int kind) {
        Bitmap tmpbmp = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (tmpbmp == null) {
            return null;
        }
        if (width == 600) {
            width = tmpbmp.getWidth();
            height = tmpbmp.getHeight();
        }
        return ThumbnailUtils.extractThumbnail(tmpbmp, width,
                height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    // Open image picker
    final void openImagePicker() {
        // Asks only for the free slots: with a cap of 9 and 4 paths already chosen it asks for 5.
        // A null list counts as 0.
        TrStatic.openPickerWithCount(activity, maxPhotoCount
                - (photoPaths == null ? 0 : photoPaths.size()));
    }

    // Open video picker
    final void openVideoPicker() {
        // The result comes back under request code 4. The count limit uses maxPhotoCount as it
        // stands at the moment of the call, recording is limited to 15 seconds, and the gallery
        // filter limit is 1260 seconds.
        PictureSelector
                .create(activity)
                .openGallery(SelectMimeType.ofVideo())
                .setSelectionMode(1)
                .setRecordVideoMaxSecond(15)
                .setVideoQuality(2).setMaxSelectNum(
                maxPhotoCount
                        - (photoPaths == null ? 0 : photoPaths.size())).isDisplayCamera(true).setImageEngine(GlideImageLoader.getInstance()).setFilterVideoMaxSecond(
                1260).forResult(
                4);
    }

    // Refresh circle tag display
    public void refreshCircleTag() {
        // Besides switching the view between the circle title and the placeholder, this copies the
        // circle's mId into mediaId, which submitAlbum sends as "mId". With no circle selected,
        // mediaId keeps whatever value it had.
        if (selectedCircle != null) {
            // A circle is selected
            findViewById(R.id.tag_type_title).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_un_select).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectedCircle.getTitle());
            mediaId = selectedCircle.getmId();
        } else {
            findViewById(R.id.tag_type_title).setVisibility(View.GONE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.GONE);
            findViewById(R.id.tag_type_un_select).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    // Submit album
    public void submitAlbum() {
        // Only the trimmed name is checked, against 1 to 15 characters, but the untrimmed text is
        // what gets sent. For example, "  abc " passes with length 3 and goes out with its spaces.
        String name = nameEdit.getText().toString();
        String summary = summaryEdit.getText().toString();
        String _name = name.trim();
        if (_name.length() < 1) {
            TrStatic.showToast("请输入相册名称");
            return;
        }
        if (_name.length() > 15) {
            TrStatic.showToast("字数过长，请限制在15字以内");
            return;
        }

        // Comma-joins the grid paths in order, with no trailing comma, so three paths give "a,b,c"
        // and an empty list gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < photoPaths.size(); i++) {
            sb.append(photoPaths.get(i));
            if (i < photoPaths.size() - 1) {
                sb.append(",");
            }
        }

        // Joins the tag ids in the same way, giving "" when there are none.
        StringBuffer tagBuffer = new StringBuffer();
        for (int i = 0; i < circleTags.size(); i++) {
            tagBuffer.append(circleTags.get(i).getId());
            if (i < circleTags.size() - 1) {
                tagBuffer.append(",");
            }
        }

        // Prevent multiple clicks on submit button
        submitEnabled = false;
        // Video mode saves a cover if one is still missing; any other mode, including -1, rebuilds
        // the GrowPhotoManager list from photoPaths.
        if (pickMode == 1) {
            addVideoCover();
        } else {
            savePhotoList();
        }
        // albumMId is added only in edit mode. The publish mode goes along as well: -1, 1 or 3.
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("publish_pic_list", sb.toString());
        b.putString("publish_pic_content", name);
        b.putString("publish_pic_summary", summary.toString());
        b.putString("publish_circle_tags", tagBuffer.toString());
        b.putString("publish_video_path", videoPath);
        b.putString("publish_video_cover", videoCoverPath);
        if (!StringUtils2.isEmpty(albumMId)) {
            b.putString("albumMId", albumMId);
        }
        b.putBoolean("publish_circle_to_growthphoto", publishToGrowth);
        b.putInt("publish_circle_mode", pickMode);
        b.putString("mId", mediaId);
        b.putInt("fun", extras.getInt("fun"));
        b.putString("queryCunMId", queryCunMId);
        b.putString("queryUuid", queryUuid);
        intent.setClass(activity, AddAlbumLoadingActivity.class);
        intent.putExtras(b);
        // The outcome comes back in onActivityResult case 2003, which enables submitting again and
        // finishes this screen if publishing worked.
        startActivityForResult(intent, 2003);
    }

    /**
     * Delegates to TrStatic.saveBitmap and returns its path. It is used for both the cover and the
     * small thumbnail.
     */
    public String saveCoverBitmap(Bitmap pic) {
        return TrStatic.saveBitmap(pic);
    }

    @Override
    public void onUploadGranted() {
        // Shows the chooser that GridItemClickListener built just before it called canUpload.
        mediaChooser.show();
    }

    @Override
    public void handleEvent(final EventMessage event) {
        // Event 10008 carries a LunBoItemBean that becomes the selected circle, and the tag row is
        // then redrawn. Every event is still passed on to the base class.
        if (event.getCode().intValue() == 10008) {
            selectedCircle = (LunBoItemBean) event.getData();
            refreshCircleTag();
        }
        super.handleEvent(event);
    }

    @Override
    public void handleMessage2(Message msg) {
        // Message 6 is sent by sendMessage(6) after a video cover is added, both in case 4 and
        // after transcoding, and it only redraws the grid.
        if (msg.what == 6) {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
        super.handleMessage2(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 returns images, 4 returns a video and 2003 is the publish screen. Each
        // case returns early when no Intent came back.
        switch (requestCode) {
            case 3:
                if (data == null) {
                    return;
                }
                // Image selection result callback
                ArrayList<String> selectList = TrStatic.getPickedPaths(data);
                photoPaths.addAll(selectList);
                gridAdapter.notifyDataSetChanged();
                break;
            case 4:
                if (data == null) {
                    return;
                }
                // Video selection result callback
                List<LocalMedia> mediaSelectList = PictureSelector.obtainSelectorList(data);
                String path = "";
                // The loop keeps the values of the last item. With single selection that is the
                // one video; an empty list leaves path as "" and size and duration unchanged from
                // before.
                for (LocalMedia media : mediaSelectList) {
                    path = TrStatic.getMediaPath(media);
                    videoSize = media.getSize();
                    videoDuration = media.getDuration();
                }
                videoPath = path;
                // The video is used as-is when its size is below duration * 105, e.g. a duration
                // of 1000 gives a limit of 105000. Otherwise it is transcoded first.
                long maxSize = (videoDuration * 105);
                if (videoSize < maxSize) {
                    // The path comes from TrStatic.getMediaPath and is checked for null before any
                    // frame is read.
                    if (videoPath == null) {
                        return;
                    }
                    thumbnail = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    coverBitmap = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    if (thumbnail == null || coverBitmap == null) {
                        TrStatic.showToast("视频无法读取");
                        return;
                    }
                    // The thumbnail is saved as well, but its path is dropped; only the cover path
                    // reaches the grid and publish_video_cover.
                    videoCoverPath = saveCoverBitmap(coverBitmap);
                    saveCoverBitmap(thumbnail);
                    photoPaths.add(videoCoverPath);
                    sendMessage(6);
                } else {
                    transcodeVideo();
                }
                break;
            case 2003:
                submitEnabled = true; // Restore submit button
                if (data == null) {
                    return;
                }
                Bundle b = data.getExtras();
                // An Intent with no extras counts as cancelled. Otherwise the boolean "result"
                // decides between success, which shows an edit or create toast based on albumMId
                // and then closes the screen, and a failure toast.
                if (b == null) {
                    TrStatic.showToastMessage("发布取消");
                } else {
                    Boolean result = b.getBoolean("result");
                    if (result) {
                        if (StringUtils2.isNotEmpty(albumMId)) {
                            TrStatic.showToastMessage("修改成功");
                        } else {
                            TrStatic.showToastMessage("创建成功");
                        }
                        finish();
                    } else {
                        TrStatic.showToastMessage("发布失败");
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);

        useEventBus = true;
        setupWithCover(this, false);
        TextView tv_publish_tag = (TextView) this
                .findViewCompat(R.id.publish_tag_tv);

        // The list and the adapter are set up before any extras handling, so the grid works even
        // when the extras are missing.
        photoPaths = new ArrayList<String>();
        photoGrid = (GridView) this
                .findViewCompat(R.id.publish_circle_grid);
        gridAdapter = new GridImageAdapter(); // Picture presentation class
        photoGrid.setAdapter(gridAdapter);
        RelativeLayout publishTagLayout = (RelativeLayout) this
                .findViewCompat(R.id.publish_tag_layout);
        LinearLayout syncAlbumLayout = (LinearLayout) this
                .findViewCompat(R.id.publish_sync_album_layout);
        syncAlbumIcon = (ImageView) this
                .findViewCompat(R.id.publish_sync_album);
        TextView syncAlbumTitle = (TextView) this
                .findViewCompat(R.id.sync_type_title);
        nameEdit = (EditText) this
                .findViewCompat(R.id.publish_circle_edit);
        summaryEdit = (EditText) this
                .findViewCompat(R.id.summary);


        // "fun" must be nonzero or an error toast appears. A given "mId" builds a LunBoItemBean
        // locally with the passed title, which already meets the circle check on submit. Without
        // extras, needSelectTag stays false and the tag row is hidden.
        if (extras != null) {
            mediaId = extras.getString("mId");
            albumFun = extras.getInt("fun");
            if (albumFun == 0) {
                TrStatic.showToast("接口错误，没有返回相册类型");
            }
            String circleTitle = extras.getString("title");
            if (mediaId != null) {
                selectedCircle = new LunBoItemBean();
                selectedCircle.setmId(mediaId);
                selectedCircle.setTitle(circleTitle);
            }
            refreshCircleTag();
            needSelectTag = extras.getBoolean("needSelectTag");
        } else {
            TrStatic.showToast("接口错误，没有返回相册类型");
        }

        // Tapping the tag row opens circle selection through ActionRouter, and the chosen circle
        // returns as event 10008.
        if (needSelectTag) {
            tagLayout = (RelativeLayout) this
                    .findViewCompat(R.id.publish_tag_layout);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRouter.selectCircle();
                }
            });
        } else {
            findViewCompat(R.id.publish_tag_layout).setVisibility(View.GONE);
        }

        /**
         * 编辑
         */
        if (extras != null) {
            albumMId = extras.getString("albumMId");
        }
        // A non-empty albumMId turns the screen into edit mode: the title changes and the album's
        // details are fetched with a GET request.
        if (!StringUtils2.isEmpty(albumMId)) {
            findTextView(R.id.title).setText("编辑相册");
            loadingPopup.show();
            RequestParams params = buildRequestParams(TrStatic.apiUrl + "/alubumMIdDetail");
            params.addQueryStringParameter("albumMId", albumMId);
            TrStatic.requestGet(params, new TrStatic.HttpCallback() {
                @Override
                public void onSuccess(String result, int statusCode) {
                    ResultBean<AlbumBean> albumBean = JsonParser.fromJson(result, AlbumBean.class);
                    // albumInfo is set only on success. Errors close the screen; cancels leave it
                    // null, which skips the save guard and blocks delete.
                    albumInfo = albumBean.getData();
                    // Only fields that are not null overwrite the edit boxes, so an empty album
                    // keeps whatever was typed.
                    if (albumInfo != null) {
                        if (albumInfo.getName() != null) {
                            nameEdit.setText(albumInfo.getName());
                        }
                        if (albumInfo.getSummary() != null) {
                            summaryEdit.setText(albumInfo.getSummary());
                        }
                    }
                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the loading popup is always closed.
                    loadingPopup.dismiss();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    TrStatic.showToast("相册信息加载失败");
                    finish();
                }
            });
        } else {
            findTextView(R.id.title).setText("创建相册");
        }

        // Both submit controls need a circle when needSelectTag is true, and they reopen circle
        // selection when none is chosen. They only start submitAlbum while submitEnabled is true.
        findViewCompat(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedCircle == null && needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    ActionRouter.selectCircle();
                    return;
                }
                if (submitEnabled) {
                    submitAlbum();
                }
            }
        });

        findViewCompat(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this button checks isCanSave, and only after the details have loaded.
                if (albumInfo != null) {
                    if (!albumInfo.isCanSave()) {
                        TrStatic.showToast("默认相册不能修改");
                        return;
                    }
                }
                if (selectedCircle == null && needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    ActionRouter.selectCircle();
                    return;
                }
                if (submitEnabled) {
                    submitAlbum();
                }
            }
        });
        findViewCompat(R.id.del_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until album details have loaded.
                if (albumInfo == null) {
                    return;
                }
                if (albumInfo != null) {
                    // isCanDel blocks deleting default albums before any dialog appears.
                    if (!albumInfo.isCanDel()) {
                        TrStatic.showToast("默认相册不能删除");
                        return;
                    }
                }
                // No request is sent until the user confirms in this warning dialog, whose title
                // includes the album name.
                new cn.pedant.SweetAlert.SweetAlertDialog(
                        activity,
                        cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定要删除" + albumInfo.getName())
                        .setContentText("一旦删除无法恢复")
                        .setConfirmText("删除")
                        .setConfirmClickListener(
                                new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(
                                            final cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                                        loadingPopup.show();
                                        // Sends a GET request to delAlbum for this albumMId. Only
                                        // a typeCode of 1 posts event 10010, closes the dialog and
                                        // ends the screen; any other code, or an error, leaves the
                                        // dialog open and only hides the loading popup.
                                        RequestParams params = buildRequestParams(TrStatic.apiUrl + "/delAlbum");
                                        params.addQueryStringParameter("albumMId", albumMId);
                                        TrStatic.requestGet(params,
                                                new TrStatic.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(String result, int statusCode) {

                                                        ResultBean<Photo> bean = JsonParser.fromJson(result, Photo.class);
                                                        if (bean.getTypeCode() == 1) {
                                                            postEvent(10010);
                                                            dialog.dismissWithAnimation();
                                                            finish();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinished() {
                                                        loadingPopup.dismiss();
                                                    }

                                                    @Override
                                                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                                                    }

                                                    @Override
                                                    public void onError(Throwable ex, boolean isOnCallback) {
                                                    }
                                                });
                                    }
                                }).show();

            }
        });

    }

    // Destroy task
    @Override
    protected void onDestroy() {
        // When AppConfig.config.hasPelveTra is true, any FfmpegRunner job still running is
        // cancelled before the screen is torn down.
        if (AppConfig.config.hasPelveTra) {
            FfmpegRunner.getInstance().cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super. When loadingPopup8 exists and isShow() is true, a confirm popup is
        // shown. Otherwise the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup8 != null) {
                if (loadingPopup8.isShow()) {
                    // The confirm listener shows the transcoding popup again after 200 ms. The
                    // cancel listener hides it after 200 ms and cancels FfmpegRunner when
                    // hasPelveTra is true. The final false argument keeps both buttons visible.
                    new XPopup.Builder(activity).asConfirm("提示",
                            "是否取消上传视频",
                            "取消上传",
                            "继续等待",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    x.task().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingPopup8.show();
                                                }
                                            }, 200L);
                                }
                            },
                            new OnCancelListener() {
                                @Override
                                public void onCancel() {
                                    x.task().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingPopup8.dismiss();
                                                    if (AppConfig.config.hasPelveTra) {
                                                        FfmpegRunner.getInstance().cancel();
                                                    }
                                                }
                                            }, 200L);
                                }
                            },
                            false).show();
                    return false;
                }
            }
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Grid image adapter
    class GridImageAdapter extends BaseAdapter {
        /**
         * One extra tile is kept for the add button, capped at maxPhotoCount. For example, 4
         * photos with a cap of 9 give 5 tiles, 9 photos give 9 tiles with no add tile, and a video
         * cover with a cap of 1 gives 1 tile.
         */
        @Override
        public int getCount() {
            return photoPaths.size() + 1 > maxPhotoCount ? maxPhotoCount
                    : photoPaths.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each tile gets
            // fresh listeners bound to its current position.
            convertView = getLayoutInflater().inflate(
                    R.layout.publish_circle_grid_item, null);
            ImageView icon = (SquareImage) convertView
                    .findViewById(R.id.notice_pic_grid_item_pic);
            ImageView del = (ImageView) convertView
                    .findViewById(R.id.notice_pic_grid_item_del);
            // In video mode, deleting also recycles both frames and clears the video paths. Once
            // the list is empty, the growth-album sync is switched off and its icon is reset.
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete operation
                    // Clear the chosen video
                    if (pickMode == 1) {
                        if (coverBitmap != null) {
                            coverBitmap.recycle();
                            coverBitmap = null;
                        }
                        if (thumbnail != null) {
                            thumbnail.recycle();
                            thumbnail = null;
                        }
                        videoPath = "";
                        videoCoverPath = "";
                        videoRemoteUrl = "";
                    }
                    photoPaths.remove(position);
                    if (photoPaths.size() == 0) {
                        syncAlbumIcon
                                .setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        publishToGrowth = false;
                    }
                    gridAdapter.notifyDataSetChanged();
                }
            });
            // Show selected photos
            int size = photoPaths.size();
            if (size < maxPhotoCount && position == size) {
                // Last one is add photo
                icon.setImageResource(R.drawable.add_photo_bg_dotted);
                del.setVisibility(View.GONE);
            } else {
                del.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(activity)
                        .load("file://" + photoPaths.get(position))
                        .into(icon);
            }
            icon.setOnClickListener(new GridItemClickListener(position));
            return convertView;
        }

        // Image selection click event
        class GridItemClickListener implements View.OnClickListener {
            private final int position;

            GridItemClickListener(int pos) {
                position = pos; // Received is the index of the item
            }

            @Override
            public void onClick(View v) {
                // The first tap on any tile builds the video-or-images chooser and calls the
                // base-class canUpload; onUploadGranted is the override that shows it.
                if (pickMode == -1) {
                    if (isFinishing()) {
                        return;
                    }
                    int[] lables = new int[]{R.string.publish_circle_video,
                            R.string.publish_circle_image};
                    mediaChooser = new ActionSheetDialog(activity, lables,
                            new PickTypeListener());
                    canUpload();
                } else if (pickMode == 1) {
                    // In video mode, picking again is possible only when no video is left
                    int size = photoPaths.size();
                    int max = maxPhotoCount;
                    // Tapping again in video mode does something only when the video's cover tile
                    // has been deleted, leaving the list empty.
                    if (size == 0) {
                        canUpload();
                    }
                } else if (pickMode == 3) {
                    // In image mode only the add tile opens the picker; tapping a photo tile does
                    // nothing.
                    int size = photoPaths.size();
                    if (size < maxPhotoCount && position == size) {
                        openImagePicker();
                    }
                }
            }

            // Handles the chosen media type
            class PickTypeListener implements ActionSheetDialog.OnItemClickListener {
                @Override
                public void onItemClick(int resId) {
                    // The video picker is opened first and the mode and cap are set afterwards.
                    // For images, the picker opens only when the tapped tile was the add tile; on
                    // an empty list, tile 0 equals size 0, so it opens.
                    if (resId == R.string.publish_circle_video) {
                        openVideoPicker();
                        pickMode = 1;
                        maxPhotoCount = 1;
                    } else if (resId == R.string.publish_circle_image) {
                        int size = photoPaths.size();
                        if (size < maxPhotoCount && position == size) {
                            openImagePicker();
                        }
                        pickMode = 3;
                        maxPhotoCount = 9;
                    }
                }
            }
        }
    }

    // Video transcoding
    public void transcodeVideo() {
        // Makes sure the video cache directory exists, passes it to FileSizeFormat.clearDir, then
        // checks it again. The output file is named after the current time in milliseconds.
        File tempRootDir = new File(
                TrStatic.videoCacheDir);
        if (!tempRootDir.exists() || !tempRootDir.isDirectory()) {
            tempRootDir.mkdirs();
        }
        FileSizeFormat.clearDir(tempRootDir);
        if (!tempRootDir.exists() || !tempRootDir.isDirectory()) {
            tempRootDir.mkdirs();
        }
        final File outfile = new File(tempRootDir,
                System.currentTimeMillis() + ".mp4");
        // -y overwrites the output. scale=480:-2 gives a width of 480 and a height that keeps the
        // aspect ratio, rounded to an even number.
        // Each argument is passed as its own entry, so videoPath and outfile may contain spaces.
        String[] commands = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", outfile.toString()};
        long startTime = System.currentTimeMillis();

        // The popup ignores back presses and outside taps, so onKeyDown is what asks the user
        // whether to cancel.
        loadingPopup8 = (LoadingPopupView) new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频转换中...").show();
        FfmpegRunner.getInstance().execute(commands, new FfmpegRunner.Callback() {
            @Override
            public void onSuccess(String message) {
                // On success the video path and size are replaced with those of the output file.
                // The duration, in milliseconds, is read as a string from MediaMetadataRetriever
                // and parsed with Integer.valueOf.
                loadingPopup8.dismiss();

                File newFile = new File(outfile.getAbsolutePath());
                videoPath = newFile.getAbsolutePath();
                videoSize = newFile.length();

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(newFile.getAbsolutePath());
                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    mmr.release();
                } catch (Exception e) {
                }
                videoDuration = (long) Integer.valueOf(duration);
                // Whether the recording time exceeds the limit
                long maxSize = videoDuration * 105;
                if (videoSize < maxSize) {
                    thumbnail = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    coverBitmap = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    if (thumbnail == null || coverBitmap == null) {
                        TrStatic.showToast("视频无法读取");
                        return;
                    }
                    videoCoverPath = saveCoverBitmap(coverBitmap);
                    saveCoverBitmap(thumbnail);
                    photoPaths.add(videoCoverPath);
                    sendMessage(6);
                } else {
                    // When the result is still too large, the type chooser shows again with a
                    // toast and nothing is added to the grid, while videoPath keeps the output
                    // file's path.
                    mediaChooser.show();
                    TrStatic.showToast("目前只支持520M以内的视频文件传输");
                    return;
                }
            }

            @Override
            public void onFail(String message) {
                loadingPopup8.dismiss();
                TrStatic.showToast("视频转换失败");
            }

            @Override
            public void onProgress(long progress) {
                // Progress is cast to int and added to the popup title as a percentage.
                loadingPopup8.setTitle("视频转换中..." + (int) progress + "%");
            }
        });
    }
}
