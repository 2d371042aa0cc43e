/*
 * Lets a user compose a circle post from text plus either up to nine images or one video, then
 * hands it to PublichLoadingActivity and reacts to the result. A GridView adapter draws photoPaths
 * followed by an add tile; the first tap on that tile asks for a media type, which fixes
 * publishMode and maxCount, then opens the image or video picker. A picked video comes back
 * through onActivityResult, and if its size exceeds a limit derived from its duration it is first
 * re-encoded through an x.task() job while a progress popup is shown; a cover bitmap is then saved
 * and its path added to photoPaths. submitPublish validates the text, joins photo paths and tag
 * ids into comma strings, and starts the loading activity with request code 2003, refusing further
 * submits until that result returns. The chosen circle comes either from the launching extras or
 * from an event with code 10008, and refreshCircleTitle keeps the header and mediaId in step with
 * it.
 */
package com.example.threelibrary.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.MathUtils;
import com.example.threelibrary.util.DurationFormatter;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.FileSizeFormat;
import com.example.threelibrary.util.GlideImageLoader;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.impl.LoadingPopupView;

import com.luck.picture.lib.basic.PictureSelector;

import com.luck.picture.lib.config.SelectMimeType;

import ffmpeg.FfmpegRunner;

import grow.GrowPhotoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import log.Logger;

import n7.VideoProcessCallback;
import n7.VideoProcessCallbacks;

import org.xutils.x;

import dialog.ActionSheetDialog;

import com.lxj.xpopup.XPopup;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class PublichCircleActivity extends BaseActivity {
    /**
     * Post text; submitPublish reads it raw and trimmed, and caps it at 1200 characters.
     */
    private EditText contentEdit;
    private GridView photoGrid;
    /**
     * Built in the grid click handler while publishMode is -1, but shown only from
     * onUploadGranted.
     */
    ActionSheetDialog mediaTypeDialog;
    private RelativeLayout tagLayout;
    private ImageView syncAlbumIcon;
    /**
     * Image paths in image mode, or the single saved video cover path in video mode; getCount and
     * getView size the grid from this list, so onCreate creates it before the adapter is attached.
     */
    List<String> photoPaths;
    private PhotoGridAdapter photoAdapter;
    /**
     * Sent to the loading activity; it is reset to false when the last grid item is deleted.
     */
    private boolean syncToGrowth = false;
    /**
     * Full-size cover frame whose saved path becomes videoCover; it is recycled when the video
     * item is deleted.
     */
    private Bitmap largeThumb;
    /**
     * Source video, replaced by the compressed output path in onVideoCompressed; an empty string
     * means no video is selected.
     */
    private String videoPath;
    private String thumbPath;
    private Bitmap smallThumb;
    private long videoSize;
    private long videoDuration;
    /**
     * Path of the saved large thumbnail; addVideoPreview uses it to avoid adding the same cover to
     * photoPaths twice.
     */
    private String videoCover = "";
    private ArrayList<CircleTagListEntity> selectedTags = new ArrayList<>();
    /**
     * From the launching extras; when true the circle header is clickable and submit requires a
     * selectedCircle.
     */
    public Boolean needSelectTag = false;
    /**
     * Defaults to true when the extra is missing; false locks the circle and greys its title.
     */
    public Boolean canSelectTag = true;
    /**
     * Cleared when submitPublish launches the loading activity and set again only when the 2003
     * result arrives, so repeated taps on submit start at most one upload at a time.
     */
    private boolean canSubmit = true;
    /**
     * Either built from the mId and title extras in onCreate or delivered by a code 10008 event.
     */
    public LunBoItemBean selectedCircle = null;
    /**
     * Grid capacity including the add tile: 9 for images, and 1 once video is chosen, so a picked
     * video leaves no add tile.
     */
    int maxCount = 9;
    /**
     * -1 means no media type chosen yet, 1 is set when video is chosen and 3 when images are
     * chosen.
     */
    int publishMode = -1;

    /**
     * Adds the video cover to photoPaths only when a video path is set and the current cover is
     * not already listed; in that case both thumbnails are regenerated and the large one is saved
     * to get a fresh videoCover path.
     */
    private void addVideoPreview() {
        if (this.videoPath != null && this.videoPath.length() > 0 && !this.photoPaths.contains(this.videoCover)) {
            this.smallThumb = createVideoThumbnail(this.videoPath, 150, 150, 1);
            this.largeThumb = createVideoThumbnail(this.videoPath, 600, 600, 2);
            // Either frame failing means the file cannot be read, so nothing is added and
            // videoCover keeps its old value.
            if (this.smallThumb == null || this.largeThumb == null) {
                TrStatic.showToast("视频无法读取");
                return;
            }
            this.videoCover = bitmapToPath(this.largeThumb);
            this.photoPaths.add(this.videoCover);
            if (this.photoAdapter != null) {
                this.photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Extracts a frame with ThumbnailUtils and crops it to width by height; a requested width of
     * 600 works as a flag to keep the frame's own size, so for a 1280x720 frame the 600 call
     * returns 1280x720 while the 150 call returns a 150x150 center crop.
     */
    private Bitmap createVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        if (bitmap == null) return null;
        if (width == 600) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // ThumbnailUtils.OPTIONS_RECYCLE_INPUT has the value 2, so the intermediate frame is
        // recycled once the cropped copy exists.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, 2);
    }

    /**
     * Shows each entry of photoPaths and, while there is room, one extra add tile at the end;
     * items are inflated fresh on every getView call and convertView is not reused.
     */
    class PhotoGridAdapter extends BaseAdapter {
        PhotoGridAdapter() {
        }

        @Override // android.widget.Adapter
        public int getCount() {
            // Size plus one for the add tile, capped at maxCount: 3 images with maxCount 9 gives 4
            // cells, 9 images gives 9 cells and no add tile, and in video mode with one cover the
            // cap of 1 leaves only the cover.
            return PublichCircleActivity.this.photoPaths.size() + 1 > PublichCircleActivity.this.maxCount ? PublichCircleActivity.this.maxCount : PublichCircleActivity.this.photoPaths.size() + 1;
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return null;
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = PublichCircleActivity.this.getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            ImageView picImage = (SquareImage) view.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delImage = view.findViewById(R.id.notice_pic_grid_item_del);
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Removing the video cover also drops both bitmaps, clears the video paths and
                    // leaves video mode, so a later submit sends no stale video.
                    if (PublichCircleActivity.this.publishMode == 1) {
                        if (PublichCircleActivity.this.largeThumb != null) {
                            PublichCircleActivity.this.largeThumb.recycle();
                            PublichCircleActivity.this.largeThumb = null;
                        }
                        if (PublichCircleActivity.this.smallThumb != null) {
                            PublichCircleActivity.this.smallThumb.recycle();
                            PublichCircleActivity.this.smallThumb = null;
                        }
                        PublichCircleActivity.this.videoPath = "";
                        PublichCircleActivity.this.videoCover = "";
                        PublichCircleActivity.this.thumbPath = "";
                        PublichCircleActivity.this.publishMode = -1;
                    }
                    // Removes by the position captured when this cell was bound, so it relies on
                    // the grid being redrawn by the notify below before another delete.
                    PublichCircleActivity.this.photoPaths.remove(position);
                    // Once the grid is empty the growth-album sync choice is also cleared and its
                    // checkbox icon reset.
                    if (PublichCircleActivity.this.photoPaths.size() == 0) {
                        PublichCircleActivity.this.syncAlbumIcon.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        PublichCircleActivity.this.syncToGrowth = false;
                    }
                    PhotoGridAdapter.this.notifyDataSetChanged();
                }
            });
            int count = PublichCircleActivity.this.photoPaths.size();
            // The add tile is the cell whose position equals the list size, and it exists only
            // while the size is below maxCount; it gets the dotted placeholder and no delete
            // button.
            if (count < PublichCircleActivity.this.maxCount && position == count) {
                picImage.setImageResource(R.drawable.add_photo_bg_dotted);
                delImage.setVisibility(View.GONE);
            } else {
                delImage.setVisibility(View.VISIBLE);
                String path = PublichCircleActivity.this.photoPaths.get(position);
                // Paths are stored as plain file paths, so the file scheme is prefixed for Glide.
                Glide.with(PublichCircleActivity.this.activity).load("file://" + path).into(picImage);
            }
            picImage.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    int pathCount = PublichCircleActivity.this.photoPaths.size();
                    // With nothing picked the media-type choice is reopened, so after deleting
                    // everything the user may switch between video and images.
                    if (pathCount == 0) {
                        PublichCircleActivity.this.publishMode = -1;
                    }
                    if (PublichCircleActivity.this.publishMode == -1) {
                        if (PublichCircleActivity.this.isFinishing()) {
                            return;
                        }
                        int[] mediaTypes = {R.string.publish_circle_video, R.string.publish_circle_image};
                        // The dialog reports the chosen string resource id, which is compared
                        // directly against the two resource ids passed in.
                        PublichCircleActivity.this.mediaTypeDialog = new ActionSheetDialog(PublichCircleActivity.this.activity, mediaTypes, new ActionSheetDialog.OnItemClickListener() {
                            @Override // ActionSheetDialog.OnItemClickListener
                            public void onItemClick(int index) {
                                if (index == R.string.publish_circle_video) {
                                    // pickVideo runs before maxCount is changed, so its selection
                                    // limit is computed from the maxCount in effect at the time of
                                    // the tap.
                                    PublichCircleActivity.this.pickVideo();
                                    PublichCircleActivity.this.publishMode = 1;
                                    PublichCircleActivity.this.maxCount = 1;
                                } else if (index == R.string.publish_circle_image) {
                                    PublichCircleActivity.this.publishMode = 3;
                                    PublichCircleActivity.this.maxCount = 9;
                                    int pathCount = PublichCircleActivity.this.photoPaths.size();
                                    // The image picker opens only if the tapped cell is the add
                                    // tile, using the same position test as getView.
                                    if (pathCount < PublichCircleActivity.this.maxCount && position == pathCount) {
                                        PublichCircleActivity.this.pickImages();
                                    }
                                }
                            }
                        });
                        // The dialog is only built here; its display happens in onUploadGranted.
                        PublichCircleActivity.this.canUpload();
                        return;
                    }
                    // Once a type is fixed, tapping the add tile goes straight to the matching
                    // picker and tapping an existing item does nothing.
                    if (PublichCircleActivity.this.publishMode == 1) {
                        if (pathCount < PublichCircleActivity.this.maxCount && position == pathCount) {
                            PublichCircleActivity.this.pickVideo();
                        }
                    } else if (PublichCircleActivity.this.publishMode == 3 && pathCount < PublichCircleActivity.this.maxCount && position == pathCount) {
                        PublichCircleActivity.this.pickImages();
                    }
                }
            });
            return view;
        }
    }

    final void pickImages() {
        // Asks for only the remaining slots: with maxCount 9 and 4 photos already chosen the
        // picker allows 5.
        TrStatic.openPickerWithCount(this.activity, this.maxCount - (this.photoPaths == null ? 0 : this.photoPaths.size()));
    }

    final void pickVideo() {
        // Single-item video picker limited to clips of 2 to 15 seconds and the given file-size
        // filter; its result comes back to onActivityResult under request code 4.
        PictureSelector.create(this.activity).openGallery(SelectMimeType.ofVideo()).setSelectionMode(1).setFilterVideoMaxSecond(15).setFilterVideoMinSecond(2).setMaxSelectNum(this.maxCount - (this.photoPaths == null ? 0 : this.photoPaths.size())).isDisplayCamera(true).setImageEngine(GlideImageLoader.getInstance()).setFilterMaxFileSize(1260).forResult(4);
    }

    private String getFileDate(String filePath) {
        File f = new File(filePath);
        // File.lastModified returns 0 for a missing file, so such a path gets the date of the
        // epoch in the device's time zone.
        Date modified = new Date(f.lastModified());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String formatTime = dateFormat.format(modified);
        return formatTime;
    }

    /**
     * Rebuilds the shared GrowPhotoManager list from scratch, one entry per photo path, each with
     * upload mode 0 and progress 0; clearing first stops entries from an earlier submit from
     * piling up.
     */
    private void savePhotoInfos() {
        GrowPhotoManager.getInstance().getPhotoList().clear();
        for (int i = 0; i < this.photoPaths.size(); i++) {
            String path = this.photoPaths.get(i);
            String fileDate = getFileDate(this.photoPaths.get(i));
            GrowPhotoBean pInfo = new GrowPhotoBean();
            pInfo.setPhotoPath(path);
            pInfo.setPhotoDate(fileDate);
            pInfo.setUploadMode(0);
            pInfo.setPercent(0.0d);
            GrowPhotoManager.getInstance().getPhotoList().add(pInfo);
        }
    }

    /**
     * Toggles between showing the chosen circle's title and the unselected hint, and copies the
     * circle's id into mediaId, a field inherited from BaseActivity that submitPublish sends as
     * "mId".
     */
    public void refreshCircleTitle() {
        if (this.selectedCircle != null) {
            findViewById(R.id.tag_type_title).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_un_select).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(this.selectedCircle.getTitle());
            // When the circle may not be changed its title is drawn grey as a visual cue.
            if (!this.canSelectTag) {
                ((TextView) findViewById(R.id.tag_type_title)).setTextColor(getResources().getColor(R.color.darkgrey));
            }
            this.mediaId = this.selectedCircle.getmId();
            // Returning here keeps the unselected branch below from overwriting the title just
            // set.
            return;
        }
        findViewById(R.id.tag_type_title).setVisibility(View.GONE);
        findViewById(R.id.tag_type_title_zhushi).setVisibility(View.GONE);
        findViewById(R.id.tag_type_un_select).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
        ((TextView) findViewById(R.id.tag_type_title)).setText("");
    }

    /**
     * Validates the post, packs it into a Bundle and starts PublichLoadingActivity; the outcome
     * arrives in onActivityResult under request code 2003.
     */
    public void submitPublish() {
        String content = this.contentEdit.getText().toString();
        if (content.length() < 1 && this.photoPaths.size() == 0 && (this.videoPath == null || this.videoPath.length() == 0)) {
            TrStatic.showToast("请输入内容");
            return;
        }
        // The second check uses trimmed text, so a post of only spaces with no photos or video is
        // rejected even though the raw length check passed.
        if (content.trim().length() < 1 && this.photoPaths.size() == 0 && (this.videoPath == null || this.videoPath.length() == 0)) {
            TrStatic.showToast("请输入内容");
            return;
        }
        // The 1200 limit applies to the untrimmed text.
        if (content.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }
        // Joins paths with commas and no trailing separator: ["a.jpg", "b.jpg"] becomes
        // "a.jpg,b.jpg", and an empty list gives "".
        StringBuffer picPaths = new StringBuffer();
        for (int i = 0; i < this.photoPaths.size(); i++) {
            String path = this.photoPaths.get(i);
            picPaths.append(path);
            if (i < this.photoPaths.size() - 1) {
                picPaths.append(",");
            }
        }
        // Tag ids are joined the same way, so three selected tags give "id1,id2,id3".
        StringBuffer tagsString = new StringBuffer();
        for (int i = 0; i < this.selectedTags.size(); i++) {
            CircleTagListEntity tag = this.selectedTags.get(i);
            tagsString.append(tag.getId());
            if (i < this.selectedTags.size() - 1) {
                tagsString.append(",");
            }
        }
        // Cleared before launching so taps on submit are ignored until the loading activity
        // returns a result.
        this.canSubmit = false;
        // In video mode the cover is added to photoPaths here, unless it is there already, after
        // picPaths has already been built.
        if (this.publishMode == 1) {
            addVideoPreview();
        } else {
            // In image mode the photo list is mirrored into GrowPhotoManager before the upload
            // screen starts.
            savePhotoInfos();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("publish_pic_list", picPaths.toString());
        bundle.putString("publish_pic_content", content);
        bundle.putString("publish_circle_tags", tagsString.toString());
        bundle.putString("publish_video_path", this.videoPath);
        bundle.putString("publish_video_cover", this.videoCover);
        bundle.putBoolean("publish_circle_to_growthphoto", this.syncToGrowth);
        // publishMode is sent as -1, 1 or 3 depending on what the user chose in the grid dialog.
        bundle.putInt("publish_circle_mode", this.publishMode);
        bundle.putString("mId", this.mediaId);
        intent.setClass(this.activity, PublichLoadingActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2003);
    }

    /**
     * Delegates to TrStatic.saveBitmap and returns the path it produces, which becomes the grid
     * entry for a video cover.
     */
    public String bitmapToPath(Bitmap bitmap) {
        return TrStatic.saveBitmap(bitmap);
    }

    @Override // com.example.threelibrary.BaseActivity
    public void onUploadGranted() {
        // Displays the media-type dialog that the grid click handler created just before calling
        // canUpload().
        this.mediaTypeDialog.show();
    }

    @Override // com.example.threelibrary.BaseActivity
    public void handleEvent(EventMessage message) {
        // Event code 10008 carries the chosen circle as its data, which replaces selectedCircle
        // and refreshes the header.
        if (message.getCode().intValue() == 10008) {
            this.selectedCircle = (LunBoItemBean) message.getData();
            refreshCircleTitle();
        }
        super.handleEvent(message);
    }

    @Override // com.example.threelibrary.BaseActivity
    public void handleMessage2(Message msg) {
        // 6 is the value this class passes to sendMessage after adding a video cover, so the grid
        // is redrawn to show it.
        if (msg.what == 6 && this.photoAdapter != null) {
            this.photoAdapter.notifyDataSetChanged();
        }
        super.handleMessage2(msg);
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Appends every path returned by TrStatic.getPickedPaths to the existing list rather
            // than replacing it.
            case 3:
                if (data != null) {
                    ArrayList<String> path = TrStatic.getPickedPaths(data);
                    this.photoPaths.addAll(path);
                    this.photoAdapter.notifyDataSetChanged();
                    break;
                }
                break;
            case 4:
                if (data != null) {
                    // Reset before reading the selection; with single selection the loop runs
                    // once, and if it ran more often the last item would win.
                    this.videoPath = "";
                    for (LocalMedia media : PictureSelector.obtainSelectorList(data)) {
                        this.videoPath = TrStatic.getMediaPath(media);
                        this.videoDuration = media.getDuration();
                        this.videoSize = media.getSize();
                    }
                    // Size limit scales with the duration: a duration of 10000 gives a limit of
                    // 1,050,000, so a size of 900,000 is used as picked and 2,000,000 is sent to
                    // compressVideo.
                    long maxSize = this.videoDuration * 105;
                    if (this.videoSize < maxSize) {
                        if (this.videoPath != null) {
                            this.smallThumb = createVideoThumbnail(this.videoPath, 150, 150, 1);
                            this.largeThumb = createVideoThumbnail(this.videoPath, 600, 600, 2);
                            if (this.smallThumb == null || this.largeThumb == null) {
                                TrStatic.showToast("视频无法读取");
                                break;
                            }
                            this.videoCover = bitmapToPath(this.largeThumb);
                            // The small thumbnail is written out as well but its path is not kept;
                            // only the large cover path enters photoPaths.
                            bitmapToPath(this.smallThumb);
                            this.photoPaths.add(this.videoCover);
                            // The grid refresh goes through the message handler, where
                            // handleMessage2 picks up what value 6.
                            sendMessage(6);
                            break;
                        }
                    } else {
                        compressVideo();
                        break;
                    }
                }
                break;
            case 2003:
                // Submitting is re-enabled for every 2003 result, whether it succeeded, failed or
                // returned no data.
                this.canSubmit = true;
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        TrStatic.showToastMessage("发布取消");
                        break;
                    } else {
                        // Missing "result" reads as false, which is reported as a failure along
                        // with msg_code.
                        Boolean result = bundle.getBoolean("result");
                        String msg_code = bundle.getString("msg_code");
                        if (result) {
                            TrStatic.showToastMessage("发布完毕");
                            // Only a successful upload closes this screen; after a failure the
                            // user can edit and submit again.
                            finish();
                            break;
                        } else {
                            TrStatic.showToastMessage("发布失败" + msg_code);
                            break;
                        }
                    }
                }
                break;
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_circle);
        this.useEventBus = true;
        setupWithCover(this, false);
        if (this.extras != null) {
            this.needSelectTag = this.extras.getBoolean("needSelectTag");
            // canSelectTag falls back to true when the extra is absent, while needSelectTag falls
            // back to false.
            this.canSelectTag = this.extras.getBoolean("canSelectTag", true);
        }
        TextView toplineHint = findViewCompat(R.id.publish_tag_tv);
        this.photoPaths = new ArrayList<>();
        this.photoGrid = findViewCompat(R.id.publish_circle_grid);
        this.photoAdapter = new PhotoGridAdapter();
        this.photoGrid.setAdapter(this.photoAdapter);
        RelativeLayout publishTagLayout = findViewCompat(R.id.publish_tag_layout);
        LinearLayout syncLayout = findViewCompat(R.id.publish_sync_album_layout);
        this.syncAlbumIcon = findViewCompat(R.id.publish_sync_album);
        TextView syncAlbumTitle = findViewCompat(R.id.sync_type_title);
        this.contentEdit = findViewCompat(R.id.publish_circle_edit);
        if (this.extras != null) {
            // A non-null mId extra means the launcher already fixed the circle, so a LunBoItemBean
            // is built from it and the title extra.
            this.mediaId = this.extras.getString("mId");
            String title = this.extras.getString("title");
            if (this.mediaId != null) {
                this.selectedCircle = new LunBoItemBean();
                this.selectedCircle.setmId(this.mediaId);
                this.selectedCircle.setTitle(title);
            }
            // Called whenever extras exist, so the header shows either the circle title or the
            // select hint from the start.
            refreshCircleTitle();
        }
        // Without needSelectTag the circle row is hidden entirely and submit does not ask for a
        // circle.
        if (this.needSelectTag) {
            this.tagLayout = findViewCompat(R.id.publish_tag_layout);
            this.tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    if (PublichCircleActivity.this.canSelectTag) {
                        ActionRouter.selectCircle();
                    } else {
                        TrStatic.showToast("当前标签不可更改");
                    }
                }
            });
        } else {
            findViewCompat(R.id.publish_tag_layout).setVisibility(View.GONE);
        }
        findViewCompat(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Login is checked first; the true argument is passed straight to
                // TrStatic.checkLogin.
                if (!TrStatic.checkLogin(true)) {
                    return;
                }
                // When a circle is required but missing, the user is prompted and the circle
                // picker is opened instead of submitting.
                if (PublichCircleActivity.this.selectedCircle == null && PublichCircleActivity.this.needSelectTag) {
                    TrStatic.showToast("请选择要发布的圈子");
                    ActionRouter.selectCircle();
                    return;
                }
                // canSubmit stays false while an upload screen is pending, so taps are ignored
                // until its result arrives.
                if (PublichCircleActivity.this.canSubmit) {
                    PublichCircleActivity.this.submitPublish();
                }
            }
        });
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // Stops any FfmpegRunner job when the activity is destroyed, guarded by the same config
        // flag used in onKeyDown.
        if (AppConfig.config.hasPelveTra) {
            FfmpegRunner.getInstance().cancel();
        }
        super.onDestroy();
    }

    /**
     * Progress popup created by compressVideo; onKeyDown, the processing callbacks and
     * onVideoCompressed all show, update or dismiss it.
     */
    public LoadingPopupView loadingPopup4;

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While compression is running, back opens a confirmation instead of leaving: the
            // confirm listener re-shows the loading popup and the cancel listener dismisses it and
            // cancels FfmpegRunner.
            if (this.loadingPopup4 != null && this.loadingPopup4.isShow()) {
                new XPopup.Builder(this.activity).asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override // OnConfirmListener
                    public void onConfirm() {
                        x.task().postDelayed(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                PublichCircleActivity.this.loadingPopup4.show();
                            }
                        }, 200L);
                    }
                }, new OnCancelListener() {
                    @Override // OnCancelListener
                    public void onCancel() {
                        x.task().postDelayed(new Runnable() {
                            @Override // java.lang.Runnable
                            public void run() {
                                PublichCircleActivity.this.loadingPopup4.dismiss();
                                if (AppConfig.config.hasPelveTra) {
                                    FfmpegRunner.getInstance().cancel();
                                }
                            }
                        }, 200L);
                    }
                }, false).show();
                return false;
            }
            // With no compression in progress, back closes the screen directly.
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from the processing callback with the original path first and the compressed output
     * path second; the second argument is what becomes videoPath, so the upload uses the
     * compressed file.
     */
    public void onVideoCompressed(String compressPath, String thumbPath) {
        x.task().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PublichCircleActivity.this.loadingPopup4.dismiss();
            }
        }, 200L);
        Logger.log("成功");
        this.videoPath = thumbPath;
        if (this.videoPath != null) {
            // Thumbnails are taken from the compressed output, so the cover matches the file that
            // will be sent.
            this.smallThumb = createVideoThumbnail(thumbPath, 150, 150, 1);
            this.largeThumb = createVideoThumbnail(this.videoPath, 600, 600, 2);
            if (this.smallThumb == null || this.largeThumb == null) {
                TrStatic.showToast("视频无法读取");
                return;
            }
            this.videoCover = bitmapToPath(this.largeThumb);
            bitmapToPath(this.smallThumb);
            this.photoPaths.add(this.videoCover);
            sendMessage(6);
        }
    }

    /**
     * Prepares an empty cache directory and an output file named by the current millisecond, shows
     * a progress popup that neither back nor outside taps dismiss, then measures the source and
     * re-encodes it through an x.task() job.
     */
    public void compressVideo() {
        File outCache = new File(TrStatic.videoCacheDir);
        if (!outCache.exists() || !outCache.isDirectory()) {
            outCache.mkdirs();
        }
        // Clearing may leave the directory missing, so it is checked and created again before the
        // output file is placed in it.
        FileSizeFormat.clearDir(outCache);
        if (!outCache.exists() || !outCache.isDirectory()) {
            outCache.mkdirs();
        }
        final File output = new File(outCache, System.currentTimeMillis() + ".mp4");
        String cmd = "ffmpeg -y -i " + this.videoPath + " -c:v libx264 -c:a aac -vf scale=480:-2 -crf 28 -b:a 128k " + output;
        String[] strings = cmd.split(" ");
        final long timeStart = System.currentTimeMillis();
        this.loadingPopup4 = (LoadingPopupView) new XPopup.Builder(this.activity).dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading("视频转换中...        ").show();
        x.task().run(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                MediaMetadataRetriever inputRetriever = new MediaMetadataRetriever();
                inputRetriever.setDataSource(PublichCircleActivity.this.videoPath);
                String width = inputRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = inputRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String bitrate = inputRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                // Rotation is read so that portrait clips, stored with 90 or 270 degrees, have
                // their dimensions swapped when sizing the output.
                int inputVideoRotation = Integer.parseInt(inputRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                try {
                    inputRetriever.release();
                } catch (Exception ignored) {
                }
                try {
                    Log.i("excuteFFmpeg", "压缩视频input文件大小——" + FileSizeFormat.format(FileSizeFormat.getFileSize(PublichCircleActivity.this.videoPath)));
                    Log.i("excuteFFmpeg", "压缩视频input文件宽——" + width);
                    Log.i("excuteFFmpeg", "压缩视频input文件高——" + height);
                    Log.i("excuteFFmpeg", "压缩视频input文件bitrate——" + bitrate);
                    final long startTime = System.currentTimeMillis();
                    int inputHeight = Integer.parseInt(height);
                    // Output width is fixed at 480 with height scaled to keep the aspect ratio: a
                    // 1920x1080 source gives 480*1080/1920 = 270.
                    int outHeight = (int) MathUtils.divide(480 * inputHeight, Integer.parseInt(width), 2);
                    int outWidth = 480;
                    // For a rotated 1920x1080 source the height becomes 480 and the width
                    // 480*1920/1080, about 853, so the short side is 480 either way.
                    if (inputVideoRotation == 90 || inputVideoRotation == 270) {
                        outWidth = (int) MathUtils.divide(480 * Integer.parseInt(width), Integer.parseInt(height), 2);
                        outHeight = 480;
                    }
                    Log.i("excuteFFmpeg", "压缩视频input文件高转换成宽度——" + outWidth);
                    Log.i("excuteFFmpeg", "压缩视频input文件高转换成高度——" + outHeight);
                    // The builder is given the activity, the source path, the output path,
                    // outWidth, outHeight and 524288, and the callbacks below handle the result.
                    com.hw.videoprocessor.d_2.b(PublichCircleActivity.this.activity).q(PublichCircleActivity.this.videoPath).t(output.getPath()).s(outWidth).r(outHeight).p(524288).v(new VideoProcessCallback() {
                        @Override // n7.VideoProcessCallback
                        public void onError(Exception error) {
                            x.task().postDelayed(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    PublichCircleActivity.this.loadingPopup4.dismiss();
                                }
                            }, 200L);
                            VideoProcessCallbacks.onError(this, error);
                        }

                        @Override // n7.VideoProcessCallback
                        public void onProgress(final float progress) {
                            x.task().postDelayed(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    if (progress > 0.0f) {
                                        PublichCircleActivity.this.loadingPopup4.setTitle("视频转换中 " + ((int) (100.0f * progress)) + "%");
                                    }
                                }
                            }, 200L);
                        }

                        @Override // n7.VideoProcessCallback
                        public void onComplete() {
                            long timeEnd = System.currentTimeMillis();
                            long duration = timeEnd - startTime;
                            Log.i("excuteFFmpeg", "压缩视频所用时间————" + DurationFormatter.format(Long.valueOf(duration)));
                            Log.i("excuteFFmpeg", "压缩视频output文件大小——" + FileSizeFormat.format(FileSizeFormat.getFileSize(output.getPath())));
                            MediaMetadataRetriever outputRetriever = new MediaMetadataRetriever();
                            outputRetriever.setDataSource(output.getPath());
                            String outputWidth = outputRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String outputHeight = outputRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String outputBitrate = outputRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            try {
                                outputRetriever.release();
                            } catch (Exception ignored) {
                            }
                            Log.i("excuteFFmpeg", "压缩视频output文件宽——" + outputWidth);
                            Log.i("excuteFFmpeg", "压缩视频output文件高——" + outputHeight);
                            Log.i("excuteFFmpeg", "压缩视频output文件bitrate——" + outputBitrate);
                            PublichCircleActivity.this.onVideoCompressed(PublichCircleActivity.this.videoPath, output.getPath());
                            VideoProcessCallbacks.onComplete(this);
                        }
                    }).u();
                } catch (Exception e) {
                    // Any exception while parsing the metadata or starting the processor is
                    // rethrown unchecked from the task.
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
