/*
 * Creates or edits an album: the user types a name and summary, may need to choose a circle, and
 * picks either up to nine images or one video, which appear in a photo grid. Images come back
 * through onActivityResult request 3. A video comes back through request 4 and is either
 * thumbnailed straight away or first re-encoded by FfmpegRunner, after which its cover is added to
 * the grid. submitPublish checks the name, joins the paths and tag ids into comma strings and
 * starts AddFolderLoadingActivity with request 2003; that result decides whether this screen
 * closes. mediaMode, maxPhotoCount and photoPaths are shared by the grid adapter, the click
 * listeners and the submit bundle, and a chosen circle arrives as event 10008.
 */
package com.example.threelibrary.add;

import android.content.Intent;
import android.graphics.Bitmap;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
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
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.LoadingPopupView;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import dialog.ActionSheetDialog;
import ffmpeg.FfmpegRunner;
import grow.GrowPhotoManager;
import com.luck.picture.lib.basic.PictureSelector;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddFolderActivity extends BaseActivity {
    /**
     * Grid cell positions map directly to indexes here; in video mode the list holds only the
     * saved cover image path.
     */
    List<String> photoPaths; // 图片路径
    /**
     * Caps both the grid cell count and the picker request; MediaTypeSelectListener sets it to 1
     * for video and back to 9 for images.
     */
    int maxPhotoCount = 9;// 最大9张图片
    /**
     * Read from the "fun" extra and passed on unchanged as "fun" in the submit bundle; a value of
     * 0 makes onCreate show a warning toast.
     */
    public int funType2 = 0;
    /**
     * Sent as publish_circle_to_growthphoto; it is forced back to false when the grid's last item
     * is deleted.
     */
    private boolean syncToGrowth = false;// 是否同步生长记录库
    private GridView photoGrid;
    private PhotoGridAdapter gridAdapter;
    private AlbumBean album;
    /**
     * Shown only while FfmpegRunner converts a video; onKeyDown checks whether it is showing to
     * decide if back should ask about cancelling.
     */
    public LoadingPopupView loadingPopup2;
    /**
     * Built in GridItemClickListener when no media type has been chosen yet, and shown later by
     * onUploadGranted.
     */
    ActionSheetDialog optionsPopup;

    /**
     * Also sent as publish_circle_mode. In submitPublish it picks the video-cover branch (1) or
     * the GrowPhotoManager branch (anything else).
     */
    int mediaMode = -1;// 选中媒体类型，-1：还没选中 1：视频 3：图片
    private long videoDuration;
    private long videoSize;
    private String videoPath;
    /**
     * Path of the saved large thumbnail; submitPublish checks photoPaths for it before deciding
     * whether to add the cover again.
     */
    private String videoCoverPath = "";
    private String thumbnailPath;
    private Bitmap largeThumb;// 大和小的缩略图，大的按视频原尺寸，小的150*150
    private Bitmap smallThumb;
    /**
     * Its ids are joined into publish_circle_tags; an empty list gives an empty string.
     */
    private ArrayList<CircleTagListEntity> circleTags = new ArrayList<>();
    private ImageView syncAlbumIcon;
    private EditText albumNameEdit;
    private EditText summaryEdit;
    /**
     * When true, both submit buttons refuse to publish until selectedCircle is set, and the circle
     * row opens the picker.
     */
    public Boolean needSelectTag = false;
    // 相册id，不为空时为编辑相册
    public String albumMId = null;
    /**
     * Cleared when the publish window starts and set again when request 2003 returns, so repeated
     * taps cannot open a second publish window.
     */
    private boolean canSubmit = true;
    private RelativeLayout tagLayout;
    /**
     * Set from the mId/title extras or from event 10008; refreshTagView copies its mId into
     * mediaId, which is submitted as "mId".
     */
    public LunBoItemBean selectedCircle = null;


    /**
     * Binds the views, reads the extras, decides between create and edit mode, and wires the two
     * submit buttons and the delete button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);
        // handleEvent depends on events reaching this activity, because code 10008 carries the
        // circle picked through ActionRouter.selectCircle.
        useEventBus = true;// 开启EventBus
        setupWithCover(this, false);
        TextView publishTagTv = findViewCompat(R.id.publish_tag_tv);
        photoPaths = new ArrayList<>();
        photoGrid = findViewCompat(R.id.publish_circle_grid);
        gridAdapter = new PhotoGridAdapter();
        photoGrid.setAdapter(gridAdapter);

        RelativeLayout syncLayout = findViewCompat(R.id.publish_tag_layout);
        LinearLayout syncAlbumLayout = findViewCompat(R.id.publish_sync_album_layout);
        syncAlbumIcon = findViewCompat(R.id.publish_sync_album);
        TextView syncTypeTitle = findViewCompat(R.id.sync_type_title);
        albumNameEdit = findViewCompat(R.id.publish_circle_edit);
        summaryEdit = findViewCompat(R.id.summary);

        if (extras != null) {
            mediaId = extras.getString("mId");
            funType2 = extras.getInt("fun");
            if (funType2 == 0) {
                TrStatic.showToast("\u63a5\u53e3\u9519\u8bef\uff0c\u6ca1\u6709\u8fd4\u56de\u76f8\u518c\u7c7b\u578b");
            }
            String title = extras.getString("title");
            // A non-null mId extra seeds a circle, so the screen starts out as if that circle had
            // already been picked.
            if (mediaId != null) {
                selectedCircle = new LunBoItemBean();
                selectedCircle.setmId(mediaId);
                selectedCircle.setTitle(title);
            }
            // Runs before needSelectTag is read: it shows either the circle title or the
            // not-selected prompt, depending only on selectedCircle.
            refreshTagView();
            needSelectTag = extras.getBoolean("needSelectTag");
        } else {
            TrStatic.showToast("\u63a5\u53e3\u9519\u8bef\uff0c\u6ca1\u6709\u8fd4\u56de\u76f8\u518c\u7c7b\u578b");
        }

        // Only when a tag is required is the row made clickable to open the circle picker;
        // otherwise the same row is hidden.
        if (needSelectTag) {
            tagLayout = findViewCompat(R.id.publish_tag_layout);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActionRouter.selectCircle();
                }
            });
        } else {
            syncLayout = findViewCompat(R.id.publish_tag_layout);
            syncLayout.setVisibility(View.GONE);
        }

        if (extras != null) {
            albumMId = extras.getString("albumMId");
        }
        // A non-empty albumMId switches to edit mode and loads the album. The loaded album later
        // gates save and delete through isCanSave and isCanDel; in create mode album stays null
        // and those checks are skipped.
        if (!StringUtils2.isEmpty(albumMId)) {
            findTextView(R.id.title).setText("\u7f16\u8f91\u76f8\u518c");
            loadingPopup.show();
            RequestParams params = buildRequestParams(TrStatic.apiUrl + "/alubumMIdDetail");
            params.addQueryStringParameter("albumMId", albumMId);
            TrStatic.requestGet(params, new TrStatic.HttpCallback() {
                @Override
                public void onSuccess(String s, int code) {
                    ResultBean<AlbumBean> resultBean = JsonParser.parse(s, AlbumBean.class);
                    album = resultBean.getData();
                    // Only non-null fields are copied into the inputs, so a missing name or
                    // summary leaves the box as it was.
                    if (album != null) {
                        if (album.getName() != null) {
                            albumNameEdit.setText(album.getName());
                        }
                        if (album.getSummary() != null) {
                            summaryEdit.setText(album.getSummary());
                        }
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the loader never stays open after the
                    // request ends.
                    loadingPopup.dismiss();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }
            });
        } else {
            findTextView(R.id.title).setText("\u521b\u5efa\u76f8\u518c");

        }

        // This button and submit_button share the circle check; only submit_button also refuses
        // albums whose isCanSave is false.
        findViewCompat(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a circle required but none chosen, the user gets a toast and the picker
                // instead of a submit.
                if(selectedCircle == null && needSelectTag){
                    TrStatic.showToast("\u8bf7\u9009\u62e9\u8981\u53d1\u5e03\u7684\u5708\u5b50");
                    ActionRouter.selectCircle();
                    return;
                }
                if (canSubmit) {
                    submitPublish();
                }
            }
        });

        findViewCompat(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (album != null && !album.isCanSave()) {
                    TrStatic.showToast("\u9ed8\u8ba4\u76f8\u518c\u4e0d\u80fd\u4fee\u6539");
                    return;
                }
                if(selectedCircle == null && needSelectTag){
                    TrStatic.showToast("\u8bf7\u9009\u62e9\u8981\u53d1\u5e03\u7684\u5708\u5b50");
                    ActionRouter.selectCircle();
                    return;
                }

                if (canSubmit) {
                    submitPublish();
                }
            }
        });
        // Refused only when a loaded album reports isCanDel false; otherwise a warning dialog asks
        // for confirmation, and its title includes the album name once the album is loaded.
        findViewCompat(R.id.del_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (album != null && !album.isCanDel()) {
                    TrStatic.showToast("\u9ed8\u8ba4\u76f8\u518c\u4e0d\u80fd\u5220\u9664");
                    return;
                }
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("\u786e\u5b9a\u8981\u5220\u9664" + (album != null ? album.getName() : ""))
                        .setContentText("\u4e00\u65e6\u5220\u9664\u65e0\u6cd5\u6062\u590d").setConfirmText("\u5220\u9664").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                loadingPopup.show();
                                RequestParams params = buildRequestParams(TrStatic.apiUrl + "/delAlbum");
                                // Deletion is keyed by albumMId, the same id that put the screen
                                // into edit mode.
                                params.addQueryStringParameter("albumMId", albumMId);
                                TrStatic.requestGet(params, new TrStatic.HttpCallback() {
                                    @Override
                                    public void onSuccess(String s, int code) {
                                        ResultBean<Photo> p = JsonParser.parse(s, Photo.class);
                                        // Only typeCode 1 counts as success: the code posts event
                                        // 10010, closes the dialog and finishes. On any other code
                                        // the dialog stays open, and onFinished still hides the
                                        // loader.
                                        if (p.getTypeCode() == 1) {
                                            AddFolderActivity.this.postEvent(10010);
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException cex) {

                                    }

                                    @Override
                                    public void onFinished() {
                                        loadingPopup.dismiss();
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

    /**
     * Stops any running conversion when the config flag hasPelveTra is set, before the base class
     * tears the activity down.
     */
    @Override
    protected void onDestroy() {
        if (AppConfig.config.hasPelveTra) {
            FfmpegRunner.getInstance().cancel();
        }
        super.onDestroy();
    }

    /**
     * Back while a conversion is showing opens a confirm popup instead of leaving. One listener
     * shows the loading popup again after 200 ms; the other dismisses it and, when hasPelveTra is
     * set, cancels FfmpegRunner after 200 ms.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingPopup2 != null && loadingPopup2.isShow()) {
                XPopup.Builder popupBuilder = new XPopup.Builder(activity);
                popupBuilder.asConfirm("\u63d0\u793a", "\u662f\u5426\u53d6\u6d88\u4e0a\u4f20\u89c6\u9891", "\u53d6\u6d88\u4e0a\u4f20",
                                "\u7ee7\u7eed\u7b49\u5f85", new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingPopup2.show();
                                            }
                                        }, 200L);
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingPopup2.dismiss();
                                                if (AppConfig.config.hasPelveTra) {
                                                    FfmpegRunner.getInstance().cancel();
                                                }
                                            }
                                        }, 200L);
                                    }
                                }
                                , false)
                        .show();
                return false;
            } else {
                // With no conversion showing, back finishes the activity directly; the key is
                // never passed to the base class in either branch.
                finish();
            }
            return false;
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FFMPEG压缩
     */
    public void compressVideo() {
        // The cache directory is made if absent, emptied, then checked again, so afterwards it
        // holds only this run's output, named by the current time in milliseconds with an .mp4
        // extension.
        File saveDir = new File(TrStatic.videoCacheDir);
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            saveDir.mkdirs();
        }
        FileSizeFormat.clearDir(saveDir);
        File saveDirNew = new File(TrStatic.videoCacheDir);
        if (!saveDirNew.exists() || !saveDirNew.isDirectory()) {
            saveDirNew.mkdirs();
        }
        String savePath = new File(saveDirNew, System.currentTimeMillis() + ".mp4").toString();

        // -y overwrites an existing output file. scale=480:-2 sets the width to 480 and keeps the
        // aspect ratio with an even height. Each argument is passed as its own entry, so videoPath
        // and savePath may contain spaces.
        String[] commands = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", savePath};
        long startTime = System.currentTimeMillis();

        // Back and outside touches cannot dismiss this popup; only the result callbacks or the
        // cancel path in onKeyDown close it.
        XPopup.Builder popupBuilder = new XPopup.Builder(activity);
        loadingPopup2 = (LoadingPopupView) popupBuilder
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("\u89c6\u9891\u8f6c\u6362\u4e2d...")
                .show();

        // On success the output path replaces videoPath, so the submit sends the re-encoded file,
        // and addVideoToList builds its cover. On failure videoPath still points at the source,
        // but no cover is added and the grid stays unchanged.
        FfmpegRunner.getInstance().execute(commands, new FfmpegRunner.ResultCallback() {
            @Override
            public void onSuccess(String message) {
                loadingPopup2.dismiss();
                videoPath = savePath;
                addVideoToList();
            }

            @Override
            public void onFail(String message) {
                loadingPopup2.dismiss();
                TrStatic.showToast("\u89c6\u9891\u8f6c\u6362\u5931\u8d25");
            }
        });
    }

    /**
     * 在录制 上传了一个视频之后，向选择列表加入一张图片
     */
    private void addVideoToList() {
        // Both thumbnails must decode; if either is null, the user gets a toast and nothing is
        // added. Only the large one is saved to disk and appended as the cover, while smallThumb
        // stays in memory until the delete button recycles it.
        if (videoPath != null) {
            smallThumb = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            largeThumb = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            if (smallThumb == null || largeThumb == null) {
                TrStatic.showToast("\u89c6\u9891\u65e0\u6cd5\u8bfb\u53d6");
                return;
            }
            String coverPath = saveBitmap(largeThumb);
            videoCoverPath = coverPath;
            photoPaths.add(coverPath);

            // Guards calls made before the adapter exists; in onCreate the adapter is set before
            // any picker can return.
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    // 生成缩略图，宽度为600时按视频原尺寸
    private Bitmap createThumbnail(String localPath, int width, int height, int type) {
        // A width of 600 acts as a switch that keeps the frame's own size. For example, a 1280x720
        // frame stays 1280x720, while a request of 150x150 center-crops to 150x150. A video with
        // no decodable frame gives null, which callers treat as unreadable. OPTIONS_RECYCLE_INPUT
        // lets extractThumbnail recycle the source frame.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(localPath, type);
        if (bitmap == null) {
            return null;
        }
        int newWidth = width;
        int newHeight = height;
        if (width == 600) {
            newWidth = bitmap.getWidth();
            newHeight = bitmap.getHeight();
        }
        // 剪裁
        Bitmap result = ThumbnailUtils.extractThumbnail(bitmap, newWidth, newHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return result;
    }

    /**
     * 开启图片选择器
     */
    final void openPhotoPicker() {
        // Asks only for the free slots: with 3 paths and a cap of 9, the picker may return 6. A
        // null list counts as empty.
        TrStatic.openPickerWithCount(activity, maxPhotoCount - (photoPaths == null ? 0 : photoPaths.size()));
    }

    /**
     * Besides switching which labels are visible, the selected branch copies the circle's mId into
     * mediaId; the else branch leaves mediaId as it was.
     */
    public void refreshTagView() {
        if (selectedCircle != null) {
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
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("\u8bf7\u9009\u62e9\u793e\u533a");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    /**
     * 发布相册
     * 1.检测相册名称的长度 2.构造图片字符串 ， 将用户选择的图片路径拼接列表 ； 构造标签字符串
     * 3.提取必要数据启动发布进度窗口activity 4.在AddFolderLoadingActivity窗口中进行发布处理
     */
    public void submitPublish() {
        // 用户输入的相册名称
        String title = albumNameEdit.getText().toString();
        String msg = summaryEdit.getText().toString();

        StringBuffer circleBuffer;

        // Length is checked on the trimmed name, but the untrimmed title goes into the bundle. For
        // example, "  ab  " passes with length 2, and a name of only spaces fails.
        String trimmedTitle = title.trim();
        if (trimmedTitle.length() < 1) {
            TrStatic.showToast("\u8bf7\u8f93\u5165\u76f8\u518c\u540d\u79f0");
            return;
        }
        if (trimmedTitle.length() > 15) {
            TrStatic.showToast("\u5b57\u6570\u8fc7\u957f\uff0c\u8bf7\u9650\u5236\u572815\u5b57\u4ee5\u5185");
            return;
        }


        // Paths are joined with commas and no trailing comma: [a, b, c] gives "a,b,c", and an
        // empty list gives "".
        circleBuffer = new StringBuffer();
        for (int i = 0; i < photoPaths.size(); i++) {
            circleBuffer.append(photoPaths.get(i));// 加入图片路径
            if (i < photoPaths.size() - 1) {
                circleBuffer.append(",");// 格式化 以逗号分隔多张图片
            }
        }

        StringBuffer tagBuffer = new StringBuffer();
        for (int i = 0; i < circleTags.size(); i++) {
            tagBuffer.append(circleTags.get(i).getId());
            if (i < circleTags.size() - 1) {
                tagBuffer.append(",");// 格式化 以逗号分隔多个标签
            }
        }

        // Cleared before the publish window opens and restored in the 2003 branch of
        // onActivityResult, whatever the outcome.
        canSubmit = false;

        // Video mode adds the cover again if it was removed, but circleBuffer was built earlier
        // and does not include it. Any other mode fills GrowPhotoManager's list from the current
        // paths.
        if (mediaMode == 1) {
            if (!photoPaths.contains(videoCoverPath)) {
                addVideoToList();// 在录制 上传了一个视频之后，向选择列表加入一张图片
            }
        } else {
            saveGrowPhotos();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("publish_pic_list", circleBuffer.toString());
        bundle.putString("publish_pic_content", title);
        bundle.putString("publish_pic_summary", msg.toString());
        // 组建圈子标签字符串 以,隔开
        bundle.putString("publish_circle_tags", tagBuffer.toString());
        bundle.putString("publish_video_path", videoPath);
        bundle.putString("publish_video_cover", videoCoverPath);
        // 相册id不为空走修改接口，否则走新增接口
        if (!StringUtils2.isEmpty(albumMId)) {
            bundle.putString("albumMId", albumMId);
        }
        bundle.putBoolean("publish_circle_to_growthphoto", syncToGrowth);
        // 圈子格式 是否是视频
        bundle.putInt("publish_circle_mode", mediaMode);
        bundle.putString("mId", mediaId);
        bundle.putInt("fun", funType2);
        bundle.putString("queryCunMId", queryCunMId);
        bundle.putString("queryUuid", queryUuid);
        // Request code 2003 links the publish window's result to the matching branch of
        // onActivityResult.
        intent.setClass(activity, AddFolderLoadingActivity.class);
        intent.putExtras(bundle);
        // 开启发布进度窗口
        startActivityForResult(intent, 2003);
    }

    /**
     * 将所选图片写入生长记录上传列表
     */
    private void saveGrowPhotos() {
        // The singleton list is cleared first, so each submit replaces the previous batch. Each
        // path becomes a bean with its file date, upload mode 0 and percent 0.
        GrowPhotoManager.getInstance().getPhotoList().clear();
        for (int i = 0; i < photoPaths.size(); i++) {
            String requestURI = photoPaths.get(i);
            String date = getFileDate(photoPaths.get(i));
            GrowPhotoBean g = new GrowPhotoBean();
            g.setPhotoPath(requestURI);
            g.setPhotoDate(date);
            g.setUploadMode(0);
            g.setPercent(0);
            GrowPhotoManager.getInstance().getPhotoList().add(g);
        }
    }

    /**
     * Uses the file's last-modified time formatted as yyyy-MM-dd. A missing file reports 0, which
     * formats as the epoch date in the device time zone.
     */
    private String getFileDate(String filePath) {
        File file = new File(filePath);
        Date date = new Date(file.lastModified());// 被修改时间
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 保存Bitmap并返回其路径
     */
    public String saveBitmap(Bitmap bm) {
        return TrStatic.saveBitmap(bm);
    }


    /**
     * Shows the sheet that GridItemClickListener built just before it called canUpload.
     */
    @Override
    public void onUploadGranted() {
        optionsPopup.show();
    }

    /**
     * 选中圈子后返回的事件
     */
    @Override
    public void handleEvent(EventMessage event) {
        // Only code 10008 is handled here; its data must be a LunBoItemBean. Every event,
        // including this one, is still passed to the base class.
        if (event.getCode() == 10008) {
            selectedCircle = (LunBoItemBean) event.getData();
            refreshTagView();
        }
        super.handleEvent(event);
    }

    /**
     * 图片网格适配器
     */
    class PhotoGridAdapter extends BaseAdapter {

        /**
         * Reserves one extra cell for the add button until the cap is reached: 0 paths give 1
         * cell, 4 give 5, and 9 give 9 with no add cell. In video mode the cap of 1 leaves room
         * for just the cover.
         */
        @Override
        public int getCount() {
            return (photoPaths.size() + 1 > maxPhotoCount) ? maxPhotoCount : photoPaths.size() + 1;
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
            // A fresh view is inflated on every call and convertView is ignored, so each cell's
            // listeners are bound to its current position.
            View selectedView = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            // 删按钮
            ImageView imageDel = selectedView.findViewById(R.id.notice_pic_grid_item_del);
            // In video mode, deleting recycles both bitmaps and blanks the video fields, so
            // removing the cover also drops the video. Emptying the list unchecks the growth-sync
            // box.
            imageDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaMode == 1) {
                        if (largeThumb != null) {
                            largeThumb.recycle();//清理释放内存
                            largeThumb = null;
                        }
                        if (smallThumb != null) {
                            smallThumb.recycle();//清理释放内存
                            smallThumb = null;
                        }
                        videoPath = "";
                        videoCoverPath = "";
                        thumbnailPath = "";
                    }
                    photoPaths.remove(position);
                    if (photoPaths.size() == 0) {
                        syncAlbumIcon.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        syncToGrowth = false;
                    }
                    PhotoGridAdapter.this.notifyDataSetChanged();
                }
            });
            int imageCount = photoPaths.size();
            SquareImage image = selectedView.findViewById(R.id.notice_pic_grid_item_pic);
            // The add cell sits at index imageCount only while below the cap; every other position
            // shows the file at that index.
            if (imageCount < maxPhotoCount && position == imageCount) {
                image.setImageResource(R.drawable.add_photo_bg_dotted);
                imageDel.setVisibility(View.GONE);
            } else {
                imageDel.setVisibility(View.VISIBLE);
                Glide.with(activity).load("file://" + photoPaths.get(position)).into(image);
            }
            image.setOnClickListener(new GridItemClickListener(position));
            return selectedView;
        }

        /**
         * Holds the cell position so that the click can tell the add cell apart from photo cells;
         * what a click does depends on mediaMode.
         */
        class GridItemClickListener implements View.OnClickListener {
            final int position;

            GridItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Until a media type is chosen, a tap on any cell builds the video/image sheet,
                // and the permission check decides whether onUploadGranted shows it.
                if (mediaMode == -1) {
                    // 未选媒体类型即图片视频 弹窗选择
                    if (isFinishing()) {
                        return;
                    }
                    int[] txt = new int[]{R.string.publish_circle_video, R.string.publish_circle_image};
                    optionsPopup = new ActionSheetDialog(activity, txt, new MediaTypeSelectListener());
                    // 检查上传权限
                    canUpload();
                } else if (mediaMode == 1) {
                    // 已选视频，点击图片框 啥都不干
                    if (photoPaths.size() < maxPhotoCount) {
                    }
                } else if (mediaMode == 3) {
                    // 已经选图片了，并且，手动点到增加图片
                    int imageCount = photoPaths.size();
                    // Once images are chosen, only the trailing add cell opens the picker; taps on
                    // existing photos do nothing.
                    if (imageCount < maxPhotoCount && position == imageCount) {
                        // 弹出图片选择器
                        openPhotoPicker();
                    }
                }
            }

            class MediaTypeSelectListener implements ActionSheetDialog.OnItemClickListener {
                @Override
                public void onItemClick(int id) {
                    // Choosing video sets mode 1 and a cap of 1. Choosing image opens the picker,
                    // if the tapped cell was the add cell, using the cap in force at that moment,
                    // and then sets mode 3 with a cap of 9.
                    if (id == R.string.publish_circle_video) {
                        resetMediaState();
                        mediaMode = 1;
                        maxPhotoCount = 1;// 选择了视频模式，那么只能选择一个视频，不可选图
                    } else if (id == R.string.publish_circle_image) {
                        int imageCount = photoPaths.size();
                        if (imageCount < maxPhotoCount && position == imageCount) {
                            // 弹出图片选择器
                            openPhotoPicker();
                        }
                        mediaMode = 3;
                        maxPhotoCount = 9;
                    }
                }
            }
        }
    }

    final void resetMediaState() {

    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // 新增图片后刷新网格
            case 6:
                if (gridAdapter != null)
                    gridAdapter.notifyDataSetChanged();
                break;
        }
        super.handleMessage2(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 returns picked images, request 4 a picked video, and request 2003 the publish
        // window's result.
        switch (requestCode) {
            case 3:
                if (data != null) {
                    ArrayList<String> paths = TrStatic.getPickedPaths(data);
                    // New paths are added after the existing ones, so earlier grid positions keep
                    // their files.
                    photoPaths.addAll(paths);
                    gridAdapter.notifyDataSetChanged();
                }
                break;
            case 4:
                if (data != null) {
                    // If several items come back, the last one's path, duration and size win.
                    videoPath = "";
                    for (LocalMedia localMedia : PictureSelector.obtainSelectorList(data)) {
                        videoPath = TrStatic.getMediaPath(localMedia);
                        videoDuration = localMedia.getDuration();
                        videoSize = localMedia.getSize();
                    }

                    // 视频大小小于 时长*105 时直接使用，否则压缩
                    long vSize = videoDuration * 105L;
                    if (videoSize < vSize) {
                        if (videoPath != null) {
                            smallThumb = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                            largeThumb = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            if (smallThumb == null || largeThumb == null) {
                                TrStatic.showToast("\u89c6\u9891\u65e0\u6cd5\u8bfb\u53d6");
                                return;
                            }

                            // Both thumbnails are written to disk, but only the large one becomes
                            // the grid cover; message 6 then refreshes the grid.
                            String coverPath = saveBitmap(largeThumb);
                            String videoPahtNew = saveBitmap(smallThumb);
                            videoCoverPath = coverPath;
                            photoPaths.add(videoCoverPath);

                            sendMessage(6);
                        }
                    } else {
                        //压缩
                        compressVideo();
                    }
                }
                break;

            case 2003:
                // 从发布进度窗口回来，发布成功时关闭当前窗口
                canSubmit = true;
                // No intent means a silent return. An intent without extras shows a toast. A true
                // "result" finishes the screen with a create or edit message depending on
                // albumMId, and false shows a failure toast.
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    TrStatic.showToastMessage("\u53d1\u5e03\u53d6\u6d88");
                } else {
                    if (Boolean.valueOf(bundle.getBoolean("result"))) {
                        if (StringUtils2.isNotEmpty(albumMId)) {
                            TrStatic.showToastMessage("\u4fee\u6539\u6210\u529f");
                        } else {
                            TrStatic.showToastMessage("\u521b\u5efa\u6210\u529f");
                        }
                        finish();
                    } else {
                        TrStatic.showToastMessage("\u53d1\u5e03\u5931\u8d25");
                    }
                }
                break;
            default:
                break;
        }
    }


}
