/*
 * Edits the text of a letter draft, with picked photos or a video thumbnail shown in a grid, and
 * then opens SubmitActivity. The text lives in a MailBean cached under "mail": onResume reloads it
 * into the editor, while the delayed text listener and submitMail write it back, so SubmitActivity
 * reads the latest content. Picked photos and saved video thumbnails land in imagePaths through
 * onActivityResult. GridAdapter shows them with a trailing add tile and at most maxImages tiles.
 * Removing a tile edits imagePaths, may clear the video state, and hides the grid once it is
 * empty.
 */
package com.belsatra.futuremail.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.playback.MusicBindingActivity;

import com.bumptech.glide.Glide;
import com.example.threelibrary.model.MailBean;
import com.example.threelibrary.util.CacheStore;
import com.example.threelibrary.util.EventMessage;
import com.example.threelibrary.util.ToastUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.DelayEditText;
import com.example.threelibrary.view.SquareImage;
import com.belsatra.futuremail.R;
import com.belsatra.futuremail.SubmitActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import log.Logger;

import org.greenrobot.eventbus.Subscribe;

import com.example.threelibrary.util.FolderUtils;

public class PublishCircleActivity extends MusicBindingActivity {

    private DelayEditText contentEdit;
    public AppCompatImageView photoButton;
    private TextView wordCount;

    private GridView photoGrid;
    private GridAdapter gridAdapter;
    private ImageView syncAlbumIcon;
    /**
     * Local file paths shown in the grid, photos and video thumbnails alike; created in onCreate.
     */
    private List<String> imagePaths;

    public MailBean mail = null;

    /**
     * Caps both the grid's tile count and the number of photos the picker is asked for.
     */
    private int maxImages = 3;
    /**
     * Starts at -1; the first tile tap sets it to 3. The mode 1 branches, or removing the video's
     * tile, clear the video state.
     */
    private int mode = -1;
    /**
     * Path of the saved large video thumbnail; a tile whose path equals it is treated as the
     * video's tile on removal. Empty when no video is attached.
     */
    private String imagePath = "";
    /**
     * Null when the last result carried no "video_path"; the empty string marks a video that
     * failed or was removed. submitMail treats both as no video.
     */
    private String videoPath;
    private Bitmap thumbnailLarge;
    private Bitmap thumbnailSmall;
    private String pendingPath;
    private boolean albumSynced;

    public PublishCircleActivity() {
        new ArrayList<>();
    }

    private void pickPhotos() {
        // Requests only the free slots: with maxImages 3 and two paths shown it asks for 1, and
        // for 3 before imagePaths exists.
        TrStatic.openPickerWithCount(PublishCircleActivity.this.activity, maxImages - (imagePaths == null ? 0 : imagePaths.size()));
    }

    private Bitmap makeThumbnail(String videoPath, int outWidth, int outHeight, int kind) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // OPTIONS_RECYCLE_INPUT recycles the full frame once it is cropped and scaled to outWidth
        // by outHeight; an unreadable frame yields null, which the caller checks.
        return ThumbnailUtils.extractThumbnail(frame, outWidth, outHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 3 and 4 are handled alike when a video path is present; request 3 without one
        // falls through to the photo branch below.
        if ((requestCode == 3 || requestCode == 4) && data != null) {
            videoPath = data.getStringExtra("video_path");
            if (videoPath != null) {
                // Both sizes must succeed; if either is null, videoPath becomes "" and nothing is
                // added to the grid.
                thumbnailSmall = makeThumbnail(videoPath, 150, 150, 1);
                thumbnailLarge = makeThumbnail(videoPath, 600, 600, 2);
                if (thumbnailSmall == null || thumbnailLarge == null) {
                    videoPath = "";
                    return;
                }

                // Only the large thumbnail's path is kept and shown; the small one is written to
                // its own file whose path is not kept.
                imagePath = saveBitmap(thumbnailLarge);
                saveBitmap(thumbnailSmall);

                // saveBitmap returns "" on any failure, which here also drops the video.
                if (imagePath.length() > 0) {
                    imagePaths.add(imagePath);
                    photoGrid.setVisibility(View.VISIBLE);
                } else {
                    videoPath = "";
                }
                gridAdapter.notifyDataSetChanged();
            }
            // Without "video_path", request 3 is the image picker's answer: its photos join the grid.
            if (videoPath == null && requestCode == 3) {
                imagePaths.addAll(TrStatic.getPickedPaths(data));
                photoGrid.setVisibility(View.VISIBLE);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_mail);
        setupWithCover(this, false);

        applyStatusBar();

        TextView publish_tag_tv = this.findView(R.id.publish_tag_tv);
        imagePaths = new ArrayList<>();
        photoGrid = this.findView(R.id.publish_circle_grid);
        gridAdapter = new GridAdapter();
        photoGrid.setAdapter(gridAdapter);

        final RelativeLayout tagLayout = this.findView(R.id.publish_tag_layout);
        LinearLayout albumLayout = this.findView(R.id.publish_sync_album_layout);
        syncAlbumIcon = this.findView(R.id.publish_sync_album);
        TextView syncTypeTitle = this.findView(R.id.sync_type_title);

        contentEdit = this.findView(R.id.publish_circle_edit);

        // onDelayedTextChanged saves the draft through saveDraft, keeping the cache in step with
        // the editor.
        contentEdit.setOnTextChangerListener(new DelayEditText.OnTextChangeListener() {
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onDelayedTextChanged(String text) {
                Logger.debug("开始保存了");
                saveDraft();
            }

            public void afterTextChanged(Editable s) {
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();

                // Every character adds one whichever branch it takes, so len ends equal to
                // s.length(); "ab中" counts 3.
                int len = 0;
                String regEx = "^[\u4e00-\u9fa5]{1}$";
                for (int i = 0; i < s.length(); ++i) {
                    String tmp = Character.toString(s.charAt(i));
                    if (tmp.matches(regEx)) {
                        ++len;
                    } else {
                        ++len;
                    }
                }
                wordCount.setText(len + "/2000");

                // Over 2000, this removes the excess characters before the cursor, or from the end
                // when the cursor is too near the start. The text is then reset and the cursor
                // moved to where the removal ended.
                if (len > 2000) {
                    TrStatic.showToast("信件内容不能超过2000字");
                    int excess = len - 2000;
                    // For example 2003 characters with the cursor at 10 give excess 3 and delete
                    // positions 7 to 10, leaving the cursor at 7; with the cursor at 2 the tail
                    // from 2000 to 2003 goes and the cursor stays at 2.
                    int tempSelection = selectionEnd >= excess ? selectionEnd - excess : selectionEnd;
                    if (selectionEnd >= excess) {
                        s.delete(tempSelection, selectionEnd);
                    } else {
                        s.delete(2000, len);
                    }
                    contentEdit.setText(s);
                    contentEdit.setSelection(tempSelection);
                }
            }
        });

        // wordCount is looked up after the listener is registered; afterTextChanged uses it, so it
        // must be set before the first text change arrives.
        photoButton = findViewById(R.id.photo);
        wordCount = findViewById(R.id.texted);
        this.findView(R.id.submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // submitMail runs only when checkLogin(true) returns true.
                if (TrStatic.checkLogin(true)) {
                    submitMail();
                }
            }
        });

        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goback(v);
            }
        });

        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goback(v);
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pickPhotos();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    @Subscribe
    public void onEvent(EventMessage event) {
        event.getCode();
    }

    @Override
    protected void onResume() {
        // Reloading before super.onResume puts the cached draft back in the editor each time the
        // screen returns, e.g. coming back from SubmitActivity.
        loadMailDraft();
        super.onResume();
    }

    public void loadMailDraft() {
        mail = CacheStore.get(getApplicationContext(), "mail", MailBean.class);

        // A missing draft is replaced by a new MailBean and cached at once, so saveDraft, which
        // skips a null mail, has an object to update.
        if (mail == null) {
            mail = new MailBean();
            CacheStore.put(getApplicationContext(), "mail", mail);
        }

        contentEdit.setText(mail.getContent());
        // The cursor goes to the end of restored text; null content leaves the selection alone.
        if (mail.getContent() != null) {
            contentEdit.setSelection(mail.getContent().length());
        }
    }

    public void submitMail() {
        String content = contentEdit.getText().toString();

        if (content.length() < 1 && imagePaths.size() == 0 && (videoPath == null || videoPath.length() == 0)) {
            TrStatic.showToast("请输入内容");
            return;
        }

        // The first check rejects a fully empty letter and this one also rejects whitespace-only
        // text; both pass once a photo or a non-empty video path is attached, so "   " with one
        // photo goes through.
        if (content.trim().length() < 1 && imagePaths.size() == 0 && (videoPath == null || videoPath.length() == 0)) {
            TrStatic.showToast("请输入内容");
            return;
        }

        // This 1200 limit is lower than the 2000 enforced while typing, so text of 1201 to 2000
        // characters stays in the editor but blocks submission.
        if (content.length() > 1200) {
            TrStatic.showToast("字数过长，请限制在1200字以内");
            return;
        }

        // Saved before starting SubmitActivity, which reads the content from the same cache key in
        // its onCreate.
        saveDraft();

        Intent iv = new Intent();
        iv.setClass(PublishCircleActivity.this.activity, SubmitActivity.class);
        startActivity(iv);
    }

    public String saveBitmap(Bitmap bmp) {

        // Each call gets a new path; if its parent folder cannot be made, a toast is shown and ""
        // is returned, the same value as a write failure.
        String path = FolderUtils.newImagePath();

        if (!FolderUtils.ensureParentDir(path)) {
            ToastUtil.show(R.string.toast_sdcard_cannot_create_dir);
            return "";
        }

        File file = new File(path);

        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            return path;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    public void saveDraft() {
        // Does nothing until loadMailDraft has set mail, so an early delayed save cannot write a
        // null draft.
        if (mail != null) {
            mail.setContent(contentEdit.getText().toString());
            CacheStore.put(getApplicationContext(), "mail", mail);
        }
    }

    /**
     * Renders imagePaths plus a trailing add tile; each tile's click and remove listeners capture
     * its position.
     */
    class GridAdapter extends BaseAdapter {

        public int getCount() {
            // One extra tile for adding, capped at maxImages: 0 paths give 1 tile, 2 give 3, 3
            // give 3.
            return (imagePaths.size() + 1 > maxImages) ? maxImages : imagePaths.size() + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new tile rather than reusing convertView, so every tile's
            // captured position matches the list as it stood at the last refresh.
            convertView = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            ImageView imageView = (SquareImage) convertView.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView removeView = convertView.findViewById(R.id.notice_pic_grid_item_del);

            removeView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tile counts as the video when mode is 1 or its path equals imagePath; both
                    // thumbnails are then recycled and the video fields reset before the path is
                    // removed.
                    if (mode == 1 || imagePaths.get(position).equals(imagePath)) {
                        if (thumbnailLarge != null) {
                            thumbnailLarge.recycle();
                            thumbnailLarge = null;
                        }
                        if (thumbnailSmall != null) {
                            thumbnailSmall.recycle();
                            thumbnailSmall = null;
                        }
                        videoPath = "";
                        imagePath = "";
                        pendingPath = "";
                    }
                    // Removal shifts later paths down; notifyDataSetChanged below rebuilds every
                    // tile so their captured positions match again.
                    imagePaths.remove(position);
                    if (imagePaths.size() == 0) {
                        syncAlbumIcon.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        albumSynced = false;
                    }
                    // Once the list is empty, the grid hides and the editor's bottom padding
                    // becomes 30dp.
                    if (imagePaths.size() == 0) {
                        photoGrid.setVisibility(View.GONE);
                        contentEdit.setPadding(contentEdit.getPaddingLeft(), contentEdit.getPaddingTop(),
                                contentEdit.getPaddingRight(), TrStatic.dpToPx(30.0F));
                    }
                    notifyDataSetChanged();
                }
            });

            int currentSize = imagePaths.size();
            // The position just past the last path is the add tile while there is room; with 2
            // paths, position 2 shows the dotted placeholder and no remove button.
            if (currentSize < maxImages && position == currentSize) {
                imageView.setImageResource(R.drawable.add_photo_bg_dotted);
                removeView.setVisibility(View.GONE);
            } else {
                removeView.setVisibility(View.VISIBLE);
                Glide.with(activity).load("file://" + imagePaths.get(position)).into(imageView);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // In modes -1 and 3 only the add tile opens the picker; the first tap on any
                    // tile moves mode from -1 to 3, and taps while the activity is finishing are
                    // ignored.
                    if (mode == -1) {
                        if (isFinishing()) return;
                        int currentSize = imagePaths.size();
                        if (currentSize < maxImages && position == currentSize) {
                            pickPhotos();
                        }
                        mode = 3;
                    } else if (mode == 1) {
                        imagePaths.size();
                        int maxCapacity = maxImages;
                    } else if (mode == 3) {
                        int currentSize = imagePaths.size();
                        if (currentSize < maxImages && position == currentSize) {
                            pickPhotos();
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
