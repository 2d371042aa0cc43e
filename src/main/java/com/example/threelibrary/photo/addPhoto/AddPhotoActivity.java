/*
 * Builds a post of one video or up to nine images for an album, then hands it to
 * AddPhotoLoadingActivity for upload. Tapping a grid tile first picks a mode. Picker results come
 * back through onActivityResult, which appends local file paths to selectedPaths; the grid adapter
 * draws that list and submitPublish joins it into the upload bundle. A video over a duration-based
 * size limit is first re-encoded with ffmpeg, and its saved cover frame becomes the grid entry.
 * The target album comes from the extras, from a default-album request, or from an event with code
 * 10011.
 */
package com.example.threelibrary.photo.addPhoto;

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

import com.bumptech.glide.Glide;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.FileSizeFormat;
import com.example.threelibrary.util.GlideImageLoader;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.LoadingPopupView;

import com.luck.picture.lib.basic.PictureSelector;

import com.luck.picture.lib.config.SelectMimeType;

import grow.GrowPhotoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.x;

import dialog.ActionSheetDialog;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnCancelListener;

public class AddPhotoActivity extends BaseActivity {

    /**
     * Blocking popup shown while ffmpeg compresses a video; onKeyDown checks whether it is showing
     * to decide if back should ask before cancelling.
     */
    public LoadingPopupView loadingPopup10;
    private GridView gridView;
    private PhotoGridAdapter photoAdapter;

    private ImageView syncAlbumImage;
    private String coverPath;

    private EditText contentEdit;

    /**
     * Local file paths shown in the grid and sent on publish; in video mode it holds only the
     * saved cover image path, not the video itself.
     */
    List<String> selectedPaths;

    /**
     * Tile limit; TypeSelectListener sets it to 1 for video and 9 for images, and getCount and
     * both pickers derive free slots from it.
     */
    int maxCount = 9;

    /**
     * Sent as publish_circle_to_growthphoto; set false again when the grid becomes empty.
     */
    private boolean syncToGrowth = false;

    /**
     * Mode chooser built by GridItemClickListener and shown from onUploadGranted.
     */
    ActionSheetDialog typeChooser;

    /**
     * -1 means no mode chosen yet, 1 video, 3 images; TypeSelectListener sets it and
     * GridItemClickListener resets it to -1 once the list is empty.
     */
    int publishMode = -1;

    private String videoPath;
    /**
     * Frames taken from the picked video; the delete button recycles both in video mode.
     */
    private Bitmap smallThumbnail;
    private Bitmap largeThumbnail;
    /**
     * Path of the saved large frame; submitPublish rebuilds it in video mode when it is empty.
     */
    private String videoCoverPath = "";
    private RelativeLayout tagLayout;
    private ArrayList<CircleTagListEntity> circleTags = new ArrayList<>();

    public Boolean needSelectTag = false;

    /**
     * Blocks double submission: false from publishing until the request-2003 result arrives, or
     * reset when the album check fails.
     */
    private boolean canSubmit = true;

    public AlbumBean album = null;

    /**
     * Size and duration of the last picked video, compared in onActivityResult to decide whether
     * to compress.
     */
    private long mediaFileSize;
    private long mediaDuration;

    /**
     * Request type from the fun extra, forwarded unchanged to the upload screen.
     */
    public int function = 0;

    /**
     * Takes a frame with ThumbnailUtils at the given kind, then centre-crops and scales it to
     * width by height; no frame gives null. A width of 600 means keep the frame's own size, so the
     * 600x600 FULL_SCREEN_KIND call leaves a 1280x720 frame at 1280x720, while 150x150 gives a
     * centred square.
     */
    private Bitmap makeThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bm == null) return null;
        if(width == 600) {
            width =bm.getWidth();
            height = bm.getHeight();
        }
        // 使用 extractThumbnail 将 bitmap 转为缩略图
        // 第二个和第三个参数指定了缩略图的宽度和高度
        bm = ThumbnailUtils.extractThumbnail(bm, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bm;
    }



    /**
     * Requests only as many images as there are free slots: with 9 allowed and 4 chosen, the
     * picker gets 5.
     */
    final void openImageSelector() {
        TrStatic.openPickerWithCount(activity, maxCount - (selectedPaths == null ? 0 : selectedPaths.size()));
    }
    /**
     * Opens the gallery for videos of 2 to 15 seconds, camera included; the result returns to
     * onActivityResult with request code 4.
     */
    final void openVideoSelector() {
        PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofVideo())
                .setSelectionMode(1)
                .setFilterVideoMaxSecond(15)
                .setFilterVideoMinSecond(2)
                .setMaxSelectNum(maxCount - (selectedPaths == null ? 0 : selectedPaths.size()))
                .isDisplayCamera(true)
                .setImageEngine(GlideImageLoader.getInstance())
                .setFilterMaxFileSize(1260)
                .forResult(4);
    }

    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the device time zone; a missing file
     * gives 0, the epoch, so its date is 1970-01-01 or the day before.
     */
    private String getFileDate(String imagePath) {
        File file = new File(imagePath);
        long lastModified = file.lastModified();
        Date date = new Date(lastModified);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(date);
    }
    /**
     * Refills the shared GrowPhotoManager list from selectedPaths, clearing it first so entries
     * from an earlier publish do not remain; each entry starts at upload mode 0 and 0 percent.
     */
    private void fillGrowPhotoList() {
        GrowPhotoManager.getInstance().getPhotos().clear();
        GrowPhotoBean pb;
        for(int i =0 ; i<selectedPaths.size();i++){
            String path = selectedPaths.get(i);
            String date = getFileDate(selectedPaths.get(i));

            pb = new GrowPhotoBean();
            pb.setPhotoPath(path);
            pb.setPhotoDate(date);
            pb.setUploadMode(0);
            pb.setPercent(0);
            GrowPhotoManager.getInstance().getPhotos().add(pb);
        }
    }

    /**
     * Runs after ffmpeg succeeds, and from submitPublish when no cover exists: saves the full-size
     * frame as a file and adds its path as the grid item. If either frame fails, a toast is shown
     * and nothing is added.
     */
    private void addVideoThumbnail() {
        if(videoPath != null) {
            smallThumbnail = makeThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            largeThumbnail = makeThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            if (smallThumbnail == null || largeThumbnail == null) {
                TrStatic.showToast("视频无法读取");
                return;
            }

            videoCoverPath = bitmapToPath(largeThumbnail);
            selectedPaths.add(videoCoverPath);
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws selectedPaths plus one add tile at the end while there is room.
     */
    class PhotoGridAdapter extends BaseAdapter {
        // 外部 Activity，供列表项点击监听使用
        final AddPhotoActivity activity = AddPhotoActivity.this;

        @Override
        public int getCount() {
            // Example: 3 images with a max of 9 gives 4 tiles, the last being the add tile; 9
            // images gives 9 tiles and no add tile; video mode with one cover gives 1.
            return (selectedPaths.size() + 1) > maxCount ? maxCount : selectedPaths.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Each call inflates a fresh item and attaches new listeners bound to this position.
            View convertView = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);

            final ImageView picView = (SquareImage) convertView.findViewById(R.id.notice_pic_grid_item_pic);
            final ImageView delView = convertView.findViewById(R.id.notice_pic_grid_item_del);

            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In video mode the item is the cover, so deleting it also drops the video
                    // path, the cover path and both bitmaps.
                    if (publishMode == 1) {
                        if (largeThumbnail != null) {
                            largeThumbnail.recycle();
                            largeThumbnail = null;
                        }
                        if (smallThumbnail != null) {
                            smallThumbnail.recycle();
                            smallThumbnail = null;
                        }
                        videoPath = "";
                        videoCoverPath = "";
                        coverPath = "";
                    }
                    // Removes by the position captured when this view was built;
                    // notifyDataSetChanged redraws so every tile gets its new index.
                    selectedPaths.remove(position);
                    // Emptying the grid also turns off the sync option and its checkbox.
                    if (selectedPaths.size() == 0) {
                        syncAlbumImage.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        syncToGrowth = false;
                    }
                    PhotoGridAdapter.this.notifyDataSetChanged();
                }
            });

            final int size = selectedPaths.size();
            // The add tile sits just past the last path and exists only below the limit.
            if (size < maxCount && position == size) {
                picView.setImageResource(R.drawable.add_photo_bg_dotted);
                delView.setVisibility(View.GONE);
            } else {
                delView.setVisibility(View.VISIBLE);
                Glide.with(AddPhotoActivity.this.activity).load("file://" + selectedPaths.get(position)).into(picView);
            }


            // Tile taps go to GridItemClickListener, which acts by publishMode and position.
            picView.setOnClickListener(new GridItemClickListener(this,position));
            return convertView;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);

        useEventBus = true;
        setupWithCover(this, false);


        TextView photoCount = findViewCompat(R.id.publish_tag_tv);

        // Must exist before the adapter is attached, because getCount reads its size.
        selectedPaths = new ArrayList<>();
        gridView = findViewCompat(R.id.publish_circle_grid);
        photoAdapter = new PhotoGridAdapter();
        gridView.setAdapter(photoAdapter);


        RelativeLayout tagLayout = findViewCompat(R.id.publish_tag_layout);

        LinearLayout syncAlbumLayout = findViewCompat(R.id.publish_sync_album_layout);
        syncAlbumImage = findViewCompat(R.id.publish_sync_album);
        final TextView syncTypeTitleView = findViewCompat(R.id.sync_type_title);

        contentEdit = findViewCompat(R.id.publish_circle_edit);

        //获取数据，外面传入的，
        if(extras != null){
            //相册id
            mediaId = extras.getString("mId");

            //请求类型
            function =  extras.getInt("fun");
            // A missing fun extra reads as 0 and only triggers a toast; the value is still
            // forwarded on submit.
            if(function == 0) TrStatic.showToast("接口错误，没有返回相册类型");

            //相册名称
            String name = extras.getString("name");

            //如果没有就加载默认相册
            if(mediaId == null) loadDefaultAlbum();
            else {
                // With an album id in the extras no request is made; the album is built from the
                // id and the name.
                album = new AlbumBean();
                album.setMId(mediaId);
                album.setName(name);
            }

            //更新相册
            updateAlbumView();

            //判断是否需要选标签
            needSelectTag = extras.getBoolean("needSelectTag");

        }
        else {
            // Without extras the default album is fetched from the server.
            loadDefaultAlbum();
        }


        if (this.needSelectTag = true) {
            this.tagLayout = findViewCompat(R.id.publish_tag_layout);
            // Tapping the album row opens SearchAlbumActivity; a new album is applied when an
            // event with code 10011 arrives.
            this.tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //需要重新选择相册
                    Intent intent = new Intent();
                    intent.setClass(activity, SearchAlbumActivity.class);
                    startActivity(intent);

                }
            });
        }else{
            //不需要选择
            tagLayout = findViewCompat(R.id.publish_tag_layout);
            tagLayout.setVisibility(View.GONE);
        }


        findViewCompat(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //如果没有相册id，需要跳转
                if(null == album && needSelectTag) {
                    TrStatic.showToast("请选择要发布的相册");
                    Intent intent = new Intent();
                    intent.setClass(activity, SearchAlbumActivity.class);
                    startActivity(intent);
                    return;
                }

                // canSubmit drops taps while an upload screen opened by an earlier tap is still
                // pending.
                if(canSubmit) submitPublish();
            }
        });
    }

    public String bitmapToPath(Bitmap bm){
        return TrStatic.saveBitmap(bm);
    }

    /**
     * Switches the album row between the chosen album's name and the 请选择相册 prompt, and copies the
     * album id into mediaId, which submitPublish sends as mId.
     */
    public void    updateAlbumView(){
        if(album != null) {
            findViewById(R.id.tag_type_title).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_un_select).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(album.getName());
            //设置mediaID
            mediaId = album.getMId();
        } else {
            findViewById(R.id.tag_type_title).setVisibility(View.GONE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.GONE);
            findViewById(R.id.tag_type_un_select).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择相册");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    /**
     * Validates input, joins the paths and tag ids, prepares the video cover or the
     * GrowPhotoManager list, then opens AddPhotoLoadingActivity with request code 2003;
     * onActivityResult handles its answer.
     */
    public void submitPublish() {

        if(selectedPaths.size() == 0) {
            TrStatic.showToast("你还没有上传图片哦");
            return;
        }

        final  String content = contentEdit.getText().toString();
        if (content.length() < 1 && selectedPaths.size() == 0 && (null ==videoPath || videoPath.length() ==0)) {
            TrStatic.showToast("请输入内容");
            return;
        }else{
            if (content.trim().length() < 1 && selectedPaths.size() == 0 && (null ==videoPath || videoPath.length() ==0)) {
                TrStatic.showToast("请输入内容");
                return;
            }
        }

        // The limit counts characters of the untrimmed text, so 1201 characters including spaces
        // is rejected.
        if(content.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }

        // Joins paths with commas and no trailing comma: [a.jpg, b.jpg] gives "a.jpg,b.jpg".
        final StringBuffer pathBuffer = new StringBuffer();
        for (int i = 0; i< selectedPaths.size(); i++) {
            pathBuffer.append(selectedPaths.get(i));
            if (i < selectedPaths.size() - 1) {
                pathBuffer.append(",");
            }
        }

        // Tag ids are joined the same way; with no tags the string is empty.
        final StringBuffer tagBuffer = new StringBuffer();
        for (int i=0; i< circleTags.size(); i++){
            tagBuffer.append(circleTags.get(i).getId());
            if (i < circleTags.size() -1) tagBuffer.append(",");
        }

        // Set before the slower steps so repeat taps are ignored; any early return after this
        // point must set it back to true.
        canSubmit = false;
        if(publishMode == 1) {
            // Video mode normally already has a cover from onActivityResult or compressVideo; it
            // is rebuilt only when empty.
            if (StringUtils2.isEmpty(videoCoverPath)) addVideoThumbnail();
        }
        else {
            // Image mode publishes through the shared GrowPhotoManager list as well as through the
            // joined path string.
            fillGrowPhotoList();
        }


        // The album id is checked after the preparation above, so a failure here resets canSubmit
        // itself.
        if(StringUtils2.isEmpty(album.getMId())) {
            TrStatic.showToast("选择相册有误");
            canSubmit = true;
            return;
        }

        final Intent intent = new Intent();

        final Bundle bundle = new Bundle();

        bundle.putString("publish_pic_list" , pathBuffer.toString());
        bundle.putString("publish_pic_content" , content);
        //albumID
        bundle.putString("albumMId" , album.getMId());
        bundle.putString("publish_circle_tags" , tagBuffer.toString());
        bundle.putString("publish_video_path", videoPath);
        bundle.putString("publish_video_cover", videoCoverPath);
        bundle.putBoolean("publish_circle_to_growthphoto", syncToGrowth);
        bundle.putInt("publish_circle_mode", publishMode);
        //上传相册ID
        bundle.putString("mId", mediaId);
        //用于判断每个接口
        bundle.putInt("fun", function);

        // Inherited values, forwarded unchanged.
        bundle.putString("queryCunMId", queryCunMId);
        bundle.putString("queryUuid", queryUuid);




        intent.setClass(activity, AddPhotoLoadingActivity.class);
        intent.putExtras(bundle);

        // Request code 2003 routes the answer to the first branch of onActivityResult.
        startActivityForResult(intent, 2003);


    }

    /**
     * Shows the chooser built by GridItemClickListener, which assigns typeChooser just before
     * calling canUpload.
     */
    @Override
    public void onUploadGranted() {
        typeChooser.show();
    }

    @Override
    public void handleEvent(EventMessage eventMessage){
        // Code 10011 carries the AlbumBean to publish to; the labels and mediaId follow it.
        if(eventMessage.getCode() == 10011){
         album = (AlbumBean)eventMessage.getData();
         updateAlbumView();
        }

        super.handleEvent(eventMessage);
    }
    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // Sent by the video branch of onActivityResult after it adds the cover path.
            case 6:
                if(photoAdapter != null) photoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        super.handleMessage2(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2003://发布了页面关闭
                // Reset first, so the user can publish again even when no data comes back.
                canSubmit = true;
                if (data == null) return;
                Bundle extras = data.getExtras();
                if (extras == null) {
                    TrStatic.showToastMessage("发布取消");
                }
                else {
                    // Only a true result closes this screen; a missing key reads as false and
                    // reports failure.
                    if(Boolean.valueOf(extras.getBoolean("result"))) {
                        TrStatic.showToastMessage("发布完毕");
                        finish();
                    }
                    else{
                        TrStatic.showToastMessage("发布失败");
                    }
                }
                break;
            case 3:
                if (data == null) return;
                // Picked image paths are appended after the existing ones; the picker was limited
                // to the free slots.
                ArrayList<String> list = TrStatic.getPickedPaths(data);
                selectedPaths.addAll(list);
                photoAdapter.notifyDataSetChanged();
                break;
            case 4:
                if (data == null) return;

                // If several items come back, the last one's path, duration and size win.
                videoPath = "";
                for(LocalMedia r: PictureSelector.obtainSelectorList(data)) {
                    videoPath = TrStatic.getMediaPath(r);
                    mediaDuration = r.getDuration();
                    mediaFileSize = r.getSize();

                }
                // The size limit grows with duration: a duration of 10000 allows 1,050,000, so a
                // 900,000 file keeps its original and a larger one is compressed first.
                long maxSize = mediaDuration * 105;
                if(mediaFileSize <maxSize) {
                    if (videoPath != null) {
                        smallThumbnail = makeThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                        largeThumbnail = makeThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                        if (smallThumbnail == null || largeThumbnail == null) {
                            TrStatic.showToast("视频无法读取");
                            return;
                        }
                        // Only the large frame's path becomes the cover; it is the single grid
                        // item in video mode.
                        videoCoverPath = bitmapToPath(largeThumbnail);
                        bitmapToPath(smallThumbnail);

                        selectedPaths.add(videoCoverPath);
                        // The grid refresh goes through message 6 and handleMessage2.
                        sendMessage(6);
                    }
                }
                else {
                    //压缩视频
                    compressVideo();

                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy(){
        // When the flag is on, any running ffmpeg job is cancelled before the activity is torn
        // down.
        if(AppConfig.config.hasPelveTra) {
            ffmpeg.FfmpegRunner.getInstance().cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //需要提示正在压缩
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // Back during compression asks first instead of leaving.
            if(null != loadingPopup10 && loadingPopup10.isShow()) {

                // The first button, 取消上传, runs the cancel listener and stops compression; 继续等待
                // runs the confirm listener and shows the loading popup again.
                new XPopup.Builder(activity).asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Delayed 200 ms and skipped once activityAlive is false, so a
                                // closing activity gets no popup.
                                if (activityAlive) loadingPopup10.show();
                            }
                        }, 200);

                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activityAlive) {

                                    // Closes the popup, then cancels the ffmpeg job when the flag
                                    // is on.
                                    loadingPopup10.dismiss();

                                    if (AppConfig.config.hasPelveTra) {
                                        ffmpeg.FfmpegRunner.getInstance().cancel();
                                    }
                                }
                            }
                        }, 200);
                    }
                }, false).show();

                return false;
            }
            else finish();
            // Back without compression closes the screen directly; super is not called for the
            // back key.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-encodes videoPath to a 480-wide H.264/AAC mp4 in the video cache directory behind a
     * blocking popup. On success the output replaces videoPath and becomes the grid cover via
     * addVideoThumbnail; on failure only a toast appears.
     */
    public void compressVideo() {

//如果：输出文件包路径不存在
        File outputFileDir = new File(TrStatic.videoCacheDir); // output directory
        if (!outputFileDir.exists() || !outputFileDir.isDirectory()) {
            outputFileDir.mkdirs();
        }
        // The cache directory is emptied before each run, so only the newest output remains; it is
        // created again afterwards in case clearing removed it.
        FileSizeFormat.clearDir(outputFileDir);

        if (!outputFileDir.exists() || !outputFileDir.isDirectory()) {
            outputFileDir.mkdirs();
        }

        String outputFilePath;
        // Naming by System.currentTimeMillis() keeps each run's output file distinct.
        outputFilePath = new File(outputFileDir, System.currentTimeMillis() + ".mp4").toString(); // 指定输出文件名和扩展名
        // The arguments are passed as an array, so videoPath may contain spaces. scale=480:-2 sets
        // width 480 and an even height that keeps the aspect ratio: 1920x1080 becomes 480x270.
        final String[] array = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac", "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", outputFilePath};
        final long startRunTime = System.currentTimeMillis();

        //视频压缩中...
        loadingPopup10 = (LoadingPopupView) new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频转换中...").show();


        ffmpeg.FfmpegRunner.getInstance().execute(array, new ffmpeg.FfmpegRunner.ResultCallback() {
            @Override
            public void onSuccess(String message) {
                loadingPopup10.dismiss();
                // videoPath now points at the compressed file, which is what submitPublish sends.
                videoPath = outputFilePath;
                addVideoThumbnail();
            }

            @Override
            public void onFail(String message) {
                loadingPopup10.dismiss();
                TrStatic.showToast("视频转换失败");
            }
        });
    }


    /**
     * Fetches the default album; on success it becomes the album and the annotation label reads
     * (当前相册). Errors and cancellation leave album unchanged, and onFinished hides the loading
     * popup either way.
     */
    public void  loadDefaultAlbum(){

        loadingPopup.show();
        TrStatic.requestGet(buildRequestParams(TrStatic.apiUrl + "/getDefaultAlbum"), new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int code) {
                ResultBean<AlbumBean> res = JsonParser.fromJson(result, AlbumBean.class);
                album = res.getData();
                updateAlbumView();
                ((TextView) findViewById(R.id.tag_type_title_zhushi)).setText("(当前相册)");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                loadingPopup.dismiss();
            }
        });
    }
}
