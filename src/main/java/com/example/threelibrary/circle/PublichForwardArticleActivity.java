/*
 * Lets the user write a short post that forwards an article and send it to the /postSquare
 * endpoint with the article's id, its text and a fixed type. The article id comes from the
 * launching extras or from a circle picked through an EventBus message, and a preview card is
 * filled from /getArticleDetail. A grid lets the user add either one video or up to nine images.
 * selectedImages, pickMode and maxImageCount are shared between the grid, the picker results and
 * the video path. A picked video may first be re-encoded with ffmpeg, and its thumbnail then
 * reaches the grid through message 6.
 */
package com.example.threelibrary.circle;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.FileSizeFormat;
import com.example.threelibrary.util.JsonParser;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import dialog.ActionSheetDialog;

import ffmpeg.FfmpegRunner;

import com.luck.picture.lib.basic.PictureSelector;

import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Activity state lives in fields because the adapter, the picker results, the ffmpeg callbacks and
 * the back key all read and change the same media selection.
 */
public class PublichForwardArticleActivity extends BaseActivity {
    ActionSheetDialog actionSheet;
    /**
     * Cap on grid cells: 9 for images, and the video choice lowers it to 1.
     */
    int maxImageCount = 9;
    private PublishImageAdapter imageAdapter;
    List<String> selectedImages;
    /**
     * -1 means no media type has been chosen yet, so the first tap on the grid asks for one.
     */
    int pickMode = -1;//1视频，3图片

    private ImageView syncAlbumImage;
    private boolean syncAlbumChecked;
    private RelativeLayout tagLayout;
    private String videoPath, lastImagePath = ""; //视频、图片路径
    /**
     * Case 4 of onActivityResult stores the picked media's duration in mediaWidth and its size in
     * mediaHeight.
     */
    private long mediaWidth, mediaHeight;
    private Bitmap largeThumb, smallThumb;//视频大图、小图
    private String mediaPath;
    /** The forwarded article's id, from the "mId" extra; posted as "articleMId". */
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_forward_article);
        // Set before the first event arrives so that handleEvent receives the circle-selected
        // message.
        useEventBus = true;
        setupWithCover(this, false);
        TextView tagTitleTv = findViewCompat(R.id.publish_tag_tv);
        selectedImages = new ArrayList<>();
        imageAdapter = new PublishImageAdapter();
        RelativeLayout tagLayoutView = findViewCompat(R.id.publish_tag_layout);
        LinearLayout syncAlum = findViewCompat(R.id.publish_sync_album_layout);

        syncAlbumImage = findViewCompat(R.id.publish_sync_album);
        TextView publishSyncTypeTv = findViewCompat(R.id.sync_type_title);

        contentEdit = findViewCompat(R.id.publish_circle_edit);

        // extras is inherited from BaseActivity; without extras there is no preview card, no tag
        // item and needSelectTag stays false.
        if (extras != null) {
            mId = extras.getString("mId");
            String title = extras.getString("title");
            // A launching article id becomes the initial tag item so that refreshTagView shows its
            // title, and the preview card is loaded.
            if (mId != null) {
                selectedTagItem = new LunBoItemBean();
                selectedTagItem.setmId(mId);
                selectedTagItem.setTitle(title);
                loadArticleDetail();
            }
            refreshTagView();
            needSelectTag = extras.getBoolean("needSelectTag");
        }

        // When no tag selection is wanted, the tag row is hidden and the post goes out with the
        // launching mId.
        if (needSelectTag) {
            tagLayout = findViewCompat(R.id.publish_tag_layout);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionRouter.selectCircle();
                }
            });

        } else findViewCompat(R.id.publish_tag_layout).setVisibility(View.GONE);
        findViewCompat(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });
    }

    /**
     * needSelectTag is read from extras in onCreate; selectedTagItem is replaced by handleEvent
     * and read by refreshTagView.
     */
    public  Boolean needSelectTag = false;
    public LunBoItemBean selectedTagItem = null;

    @Override
    public void handleEvent(EventMessage event) {
        // Event code 10008 carries the LunBoItemBean chosen after ActionRouter.selectCircle;
        // refreshing the tag view also copies its mId into the field that postArticle sends.
        if (event.getCode() == 10008) {
            selectedTagItem = (LunBoItemBean) event.getData();
            refreshTagView();
        }
        super.handleEvent(event);
    }

    /**
     * Fills the preview card with the article's cover, its title and its des text (shown in the
     * author view). Errors and cancels are ignored, so the card keeps its layout defaults.
     */
    public void loadArticleDetail() {
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/getArticleDetail");
        params.addQueryStringParameter("mId", mId);
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            @Override
            public void onSuccess(String result, int statusCode) {
                ResultBean resultBean = JsonParser.parse(result, SuperBean.class);
                SuperBean dataBean = (SuperBean) resultBean.getData();
                TrStatic.loadImageDefault(findImageView(R.id.remen_img), dataBean.getCoverImg());
                setTextById(R.id.remen_title, dataBean.getTitle());
                setTextById(R.id.author, dataBean.getDes());


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Swaps between the chosen title and the placeholder prompt. Because it assigns mId from the
     * item, the last chosen circle decides the articleMId that is posted.
     */
    public void refreshTagView() {
        if (selectedTagItem != null) {
            findViewById(R.id.tag_type_title).setVisibility(View.VISIBLE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.VISIBLE);

            findViewById(R.id.tag_type_un_select).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");

            ((TextView) findViewById(R.id.tag_type_title)).setText(selectedTagItem.getTitle());
            mId = selectedTagItem.getmId();

        } else {
            findViewById(R.id.tag_type_title).setVisibility(View.GONE);
            findViewById(R.id.tag_type_title_zhushi).setVisibility(View.GONE);

            findViewById(R.id.tag_type_un_select).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");

            ((TextView) findViewById(R.id.tag_type_title)).setText("");

        }
    }

    @Override
    public void onUploadGranted() {
        // actionSheet is built by the grid's first tap before canUpload runs, so it is set by the
        // time this is called from there.
        actionSheet.show();
    }

    /**
     * String.length counts UTF-16 units: 1200 passes and 1201 is refused with a toast before any
     * request is made.
     */
    public void submitPost() {
        String contentStr = contentEdit.getText().toString();
        if (contentStr.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }
        postArticle(contentStr);
    }

    private EditText contentEdit;

    /**
     * The frame comes from the platform at the given kind. A width of exactly 600 is a marker
     * meaning "keep the frame's own size": a 1280x720 frame stays 1280x720, while 150x150 crops
     * and scales it. The input bitmap is recycled by OPTIONS_RECYCLE_INPUT.
     */
    private Bitmap createThumbnail(String videoPath, int w, int h, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind); //调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；
        if (bitmap == null) return null;
        if (w == 600) {
            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }
        Bitmap newbitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);//调用ThumbnailUtils类的静态方法extractThumbnail将原图片（即上方截取的图片）转化为指定大小；
        return newbitmap;
    }

    /**
     * Grid of picked media plus one trailing add cell while there is room.
     */
    class PublishImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Count is size plus one, capped at maxImageCount: with 3 images and a cap of 9 this
            // gives 4 cells, the last one the add cell; with 9 images it gives 9 cells and no add
            // cell.
            return ((selectedImages.size() + 1 > maxImageCount) ? maxImageCount : (selectedImages.size() + 1));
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
            // Each cell is inflated fresh and convertView is not reused, so the position captured
            // by the listeners always matches this cell.
            View view = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            final ImageView imgImageView = (SquareImage) view.findViewById(R.id.notice_pic_grid_item_pic);
            final ImageView delImageView = view.findViewById(R.id.notice_pic_grid_item_del);
            delImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In video mode the single grid entry is the video's thumbnail, so removing it
                    // also drops both bitmaps and every stored path.
                    if (pickMode == 1) {
                        if (largeThumb != null) {
                            largeThumb.recycle();
                            largeThumb = null;
                        }
                        if (smallThumb != null) {
                            smallThumb.recycle();
                            smallThumb = null;
                        }
                        videoPath = "";
                        lastImagePath = "";
                        mediaPath = "";
                    }
                    selectedImages.remove(position);
                    // An empty grid also clears the sync-album check, resetting it to the
                    // unchecked image.
                    if (selectedImages.size() == 0) {
                        syncAlbumImage.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        syncAlbumChecked = false;
                    }
                    notifyDataSetChanged();
                }
            });
            // The add cell is the one at index size while under the cap; it has no delete button
            // and shows the dotted placeholder.
            if (selectedImages.size() < maxImageCount && position == selectedImages.size()) {
                delImageView.setVisibility(View.GONE);
                imgImageView.setImageResource(R.drawable.add_photo_bg_dotted);
            } else {
                delImageView.setVisibility(View.VISIBLE);
                Glide.with(activity).load("file://" + selectedImages.get(position)).into(imgImageView);
            }
            imgImageView.setOnClickListener(new GridItemClickListener(position));
            return view;
        }

        class GridItemClickListener implements View.OnClickListener {
            final int position;

            GridItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The first tap on any cell asks for video or images; the sheet is kept in the
                // field that onUploadGranted shows.
                if (pickMode == -1) {
                    if (isFinishing()) return;
                    int[] menuItems = {R.string.publish_circle_video, R.string.publish_circle_image};
                    actionSheet = new ActionSheetDialog(activity, menuItems, new MediaTypeChooseListener());
                    canUpload();
                } else if (pickMode == 1) {
                    int imageCount = selectedImages.size();
                    if (imageCount < maxImageCount) {
                    }
                } else if (pickMode == 3) {
                    int imageCount = selectedImages.size();
                    if (imageCount < maxImageCount) {
                        // In image mode only the add cell opens the picker; taps on existing
                        // thumbnails do nothing.
                        if (position == imageCount) pickImages();
                    }
                }
            }

            class MediaTypeChooseListener implements ActionSheetDialog.OnItemClickListener {
                @Override
                public void onItemClick(int position_) {
                    // The clicked value is compared with the string resource ids passed as the
                    // menu items.
                    if (position_ == R.string.publish_circle_video) {
                        resetVideoState();
                        pickMode = 1;
                        // Video mode allows one cell, so after the thumbnail is added the grid
                        // shows no add cell.
                        maxImageCount = 1;
                    } else if (position_ == R.string.publish_circle_image) {
                        int imageCount = selectedImages.size();
                        if (imageCount < maxImageCount) {
                            // Opens the picker only when the tapped cell was the add cell, then
                            // switches to image mode with room for nine.
                            if (position == imageCount) pickImages();
                        }
                        pickMode = 3;
                        maxImageCount = 9;
                    }
                }
            }
        }
    }

    public String saveBitmapToFile(Bitmap bitmap) {
        return TrStatic.saveBitmap(bitmap);
    }

    final void pickImages() {
        // Asks only for the remaining room: with 3 picked and a cap of 9 the picker allows 6 more.
        // A null list counts as empty.
        TrStatic.openPickerWithCount(activity, maxImageCount - (selectedImages == null ? 0 : selectedImages.size()));
    }

    @Override
    public void handleMessage2(Message msg) {
        // Message 6 is sent by addVideoThumbnail, so the grid is redrawn through the activity's
        // message handling once the thumbnail path is in the list.
        if (msg.what == 6) {
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
        super.handleMessage2(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 3 returns image paths, which are appended after any already picked.
            case 3:
                if (data == null) break;
                ArrayList<String> temp = TrStatic.getPickedPaths(data);
                selectedImages.addAll(temp);
                imageAdapter.notifyDataSetChanged();
                break;
            case 4:
                if (data == null) break;
                videoPath = "";
                // Only the last picked item's path, duration and size survive the loop.
                for (LocalMedia localMedia : PictureSelector.obtainSelectorList(data)) {
                    videoPath = TrStatic.getMediaPath(localMedia);
                    mediaWidth = localMedia.getDuration();
                    mediaHeight = localMedia.getSize();
                }
                // The size is compared with 105 times the duration: with a duration of 10000 the
                // limit is 1,050,000, so a size of 2,000,000 goes to ffmpeg first and the
                // thumbnail is added after conversion.
                if (mediaHeight >= mediaWidth * 105) {
                    convertVideoToMp4();
                    return;
                }
                if (videoPath != null) {
                    addVideoThumbnail();
                }
                break;
            // 2003 is the same result code that postArticle sets; a true "result" extra closes
            // this screen as well.
            case 2003:
                if (data == null) break;
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    TrStatic.showToastMessage("发布取消");
                    break;
                }
                Boolean r = bundle.getBoolean("result");
                if (r) {
                    TrStatic.showToastMessage("发布完毕");
                    finish();

                } else TrStatic.showToastMessage("发布失败");
                break;
        }
    }

    private void postArticle(String summary) {
        // The popup stays up until onFinished; only a failed post dismisses it there.
        loadingPopup.show();
        Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(summary);
        //发布文章 API传参 /postSquare
        RequestParams params = TrStatic.createRequest(TrStatic.apiUrl + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", summary);
        params.addQueryStringParameter("articleMId", mId);

        // The type value "5" and fun "2" are fixed for every forward post.
        String quanziStype = "5";
        params.addQueryStringParameter("quanziStype", quanziStype);
        params.addQueryStringParameter("fun", "2");
        TrStatic.requestGet(params, new TrStatic.HttpCallback() {
            private boolean posted;

            @Override
            public void onSuccess(String result, int statusCode) {
                // Only status 2 with a typeCode of 1 counts as posted; any other reply leaves
                // posted false, so onFinished keeps the screen open.
                if (statusCode == 2) {
                    ResultBean resultBean = JsonParser.parse(result, SquareBean.class);
                    if (resultBean.getTypeCode() == 1) {
                        SquareBean squareBean = (SquareBean) resultBean.getData();
                        if (loadingPopup5 != null) loadingPopup5.dismiss();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result", true);
                        intent.putExtra("commentBean", squareBean);
                        intent.putExtras(bundle);
                        // Listeners get the new SquareBean over EventBus, and the caller gets it
                        // in the 2003 result intent under "commentBean".
                        EventBus.getDefault().post(new EventMessage("publishCommentBean").setData(squareBean));
                        setResult(2003, intent);
                        posted = true;
                    }
                }
            }

            @Override
            public void onFinished() {
                // A failed post keeps the screen and its text, for another try. A post that went
                // through closes the screen after 200 ms, if it is still alive.
                if (!posted) {
                    loadingPopup.dismiss();
                    return;
                }
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityAlive) finish();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    final void resetVideoState() {
    }

    public void convertVideoToMp4() {
        File newDir = new File(TrStatic.videoCacheDir);
        // The existence check runs again after clearDir so the output directory is there whichever
        // way clearing leaves it.
        if (!newDir.exists() || !newDir.isDirectory()) {
            newDir.mkdirs();
        }
        FileSizeFormat.clearDir(newDir);
        if (!newDir.exists() || !newDir.isDirectory()) {
            newDir.mkdirs();
        }
        // A millisecond timestamp names the output, so each run writes a new file.
        File out = new File(newDir, System.currentTimeMillis() + ".mp4");


        // videoPath is passed as a single argument, so it may contain spaces.
        // scale=480:-2 gives width 480 and an even height that keeps the aspect ratio.
        final String[] command = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", out.getPath()};

        final long outTime = System.currentTimeMillis();
        // The progress popup cannot be closed by back or an outside touch; only the back-key
        // handler below offers a way out.
        loadingPopup5 = (LoadingPopupView) new XPopup.Builder(activity).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asLoading("视频转换中...")
                .show();

        FfmpegRunner.getInstance().execute(command, new FfmpegRunner.Callback() {
            @Override
            public void onSuccess(String message) {
                // On success the converted file replaces videoPath, so the thumbnail and later
                // steps use the re-encoded video.
                loadingPopup5.dismiss();
                videoPath = out.getPath();
                addVideoThumbnail();
            }

            @Override
            public void onFail(String message) {
                loadingPopup5.dismiss();
                TrStatic.showToast("视频转换失败");
            }
        });
    }

    /** The video's thumbnails, its large one added to the grid. */
    private void addVideoThumbnail() {
        // Both thumbnails must load; if either fails nothing is added to the grid and the user is
        // told the video can't be read.
        smallThumb = createThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND); //小图 150
        largeThumb = createThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);//大图 600
        if (smallThumb == null || largeThumb == null) {
            TrStatic.showToast("视频无法读取");
            return;
        }
        // Only the large thumbnail's saved path goes into the grid; the small one is written to
        // disk but its path is not kept.
        lastImagePath = saveBitmapToFile(largeThumb);
        saveBitmapToFile(smallThumb);
        selectedImages.add(lastImagePath);
        sendMessage(6);
    }

    @Override
    protected void onDestroy() {
        // Any running conversion is cancelled only when the config flag is set.
        if (AppConfig.config.hasPelveTra) {
            FfmpegRunner.getInstance().cancel();
        }
        super.onDestroy();
    }

    /**
     * Progress popup for the ffmpeg conversion; the post success path also dismisses it when
     * present.
     */
    public LoadingPopupView loadingPopup5;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During conversion, back asks whether to cancel instead of leaving; "取消上传" is the
            // cancel button and "继续等待" the confirm button.
            if (loadingPopup5 != null && loadingPopup5.isShow()) {
                XPopup.Builder popupBuilder = new XPopup.Builder(activity);
                BasePopupView mShortPopup = popupBuilder.asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Choosing to keep waiting shows the progress popup again after 200 ms, if
                        // the activity is still alive.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activityAlive) loadingPopup5.show();
                            }
                        }, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling dismisses the popup and stops ffmpeg after 200 ms; the screen
                        // stays open.
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activityAlive) {
                                    loadingPopup5.dismiss();
                                    if (AppConfig.config.hasPelveTra) {
                                        FfmpegRunner.getInstance().cancel();
                                    }
                                }
                            }
                        }, 200);
                    }
                }, false);
                mShortPopup.show();
                return false;
            } else finish();
            // Back is consumed here in both cases, so without a conversion the screen closes
            // through finish and super is not called.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
