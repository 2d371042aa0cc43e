/*
 * Shows the current user's downloaded audio as a single-column list, pairing each database row
 * with its Aria download entity so every row can show progress, speed, size and a status label.
 * onStart fills downFiles through loadDownFiles, and refreshList hands that list to the adapter
 * and asks for a storage-space update. bindDownloadState writes the status label; the row click
 * handler later reads that label back to decide whether to stop, restart or play. Playing converts
 * the whole list into a cached XimaMp3 playlist, and the options menu switches editMode so
 * rebinding shows delete buttons.
 */
package com.example.threelibrary.down;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.FileSizeFormat;
import com.example.threelibrary.util.StorageUtils;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import olddown.OldDownItem;
import olddown.OldDownLoader;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Rows live in downFiles, which loads replace and which deletes and selection change in place; any
 * change must be followed by refreshList, or a direct adapter update, for the screen to follow.
 */
public class Mp3DownActivity extends BaseActivity {

    public RefreshLayout refreshLayout;
    /**
     * Static, so these are shared by every instance of this activity; they are set by the delayed
     * task in initOldDownButton and only decide whether the old-download button is shown.
     */
    private static OldDownLoader oldDownLoader;
    private static List<OldDownItem> oldMp3List;
    public TextView usedMemory, leaveMemory, memoryWarn;
    public String storagePath;
    long lastRefreshTime;
    /**
     * The adapter is built over this list, but loadDownFiles returns a new list object, so a
     * reload only reaches the screen once refreshList passes it to setData.
     */
    List<DownFile> downFiles = new ArrayList<>();
    /**
     * Reset to 1 in onResume and onRefresh and passed to playAlbum as the page number.
     */
    private int pageIndex = 1;
    private BaseRecyclerAdapter<DownFile> downAdapter;
    private boolean isLoadingMore = false;
    /**
     * Read during every bind; when true each row shows its delete button and gets 50dp of extra
     * right padding.
     */
    public boolean editMode = false;

    @Override
    public void handleMessage2(Message msg) {
        // Code 2 is the value refreshList passes to sendMessage, so each list refresh also
        // refreshes the storage labels.
        if (msg.what == 2) {
            updateMemoryInfo();
        }
        super.handleMessage2(msg);
    }

    /**
     * Only acts when the tapped row is not already the selected one. Example: rows 0 to 3 with row
     * 1 selected, tap row 3: row 1 is cleared and redrawn, selectedIndex ends at 1, so row 3 is
     * selected and playback starts. Tapping row 1 again leaves selectedIndex at 1, equal to
     * position, so nothing is rebuilt or played.
     */
    public void selectAndPlay(int position) {
        if (downFiles.size() <= position) return;
        int selectedIndex = -1;
        for (int i = 0; i < downFiles.size(); i++) {
            if (downFiles.get(i).isSelected()) {
                if (position != i) {
                    downFiles.get(i).setSelected(false);
                    downAdapter.updateItem(downFiles, i);
                }
                selectedIndex = i;
            }
        }
        if (selectedIndex != position) {
            downFiles.get(position).setSelected(true);
            // The playlist keeps the order of downFiles, so position indexes the same track in
            // both lists.
            List<XimaMp3> mp3List = new ArrayList<>();
            for(DownFile mp3 : downFiles){
                XimaMp3 xima_mp3 = new XimaMp3();
                xima_mp3.setPlayUrl64(mp3.getPath());
                xima_mp3.setTitle(mp3.getTitle());
                xima_mp3.setDuration(0);
                xima_mp3.setCoverLarge(mp3.getCoverImg());
                xima_mp3.setCoverMiddle(mp3.getCoverImg());
                xima_mp3.setPlaytimes(9876);
                xima_mp3.setmId(mp3.getmId());
                xima_mp3.setFromWhere(mp3.getFromWhere());
                // loadDownFiles only selects rows whose cateGory is "4", so loaded rows parse to
                // 4; a non-numeric category would throw here.
                xima_mp3.setMp3Type(Integer.parseInt(mp3.getCateGory()));
                mp3List.add(xima_mp3);
            }
            // The list and then the start position are cached before playAlbum is called with the
            // same position.
            TrStatic.cacheXimaList(mp3List);
            TrStatic.cacheInt(position);
            playAlbum("down", pageIndex, "ximaMp3", "", TrStatic.albumUrl, position);
            downAdapter.updateItem(downFiles, position);
        }
    }

    public void updateMemoryInfo() {
        // leaveMemory is only assigned in onCreate, so this guard skips the update if a message
        // arrives earlier.
        if (leaveMemory != null) {
            leaveMemory.setText("剩余空间：" + TrStatic.formatFileSize(StorageUtils.getAvailableStorage()));
            // 209715200 bytes = 200 * 1024 * 1024, which is 200 MiB. The warning is hidden again
            // once enough space is free.
            if (StorageUtils.getAvailableStorage() < 209715200L) {
                memoryWarn.setVisibility(View.VISIBLE);
            } else {
                memoryWarn.setVisibility(View.GONE);
            }
            // Measures the whole storagePath folder on every call, although onCreate hides this
            // label.
            usedMemory.setText("已用空间：" + TrStatic.formatFileSize(TrStatic.getFolderSize(new File(storagePath))));
        }
    }

    /**
     * The row leaves the in-memory list only after the database delete. If that throws, the row
     * stays, the Aria task is not cancelled, but the list is still refreshed.
     */
    public void deleteDownload(DownFile downFile) {
        //删除下载，先删除数据库，再删除下载文件
        try {
            AppConfig.db.delete(downFile);
            downFiles.remove(downFile);
            // Cancelled by the row's task id; the true flag is Aria's remove-file option, matching
            // the comment above about deleting the file after the database row.
            Aria.download(this.activity).load(downFile.getTaskId()).cancel(true);
        } catch (DbException e) {
            e.printStackTrace();
        }
        refreshList();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_video);
        setupWithCover(this, true);
        // Registers this activity with Aria so download callbacks can reach it; Aria calls
        // elsewhere use the activity field instead.
        Aria.download(this).register();

        TrStatic.setupToolbar(activity, R.id.toolbar, true, "我的音乐下载").inflateMenu(R.menu.down_menu);

        leaveMemory = findViewById(R.id.leave_memory);
        usedMemory = findViewById(R.id.used_memory);
        // Only the free-space line and the low-space warning are visible on this screen.
        usedMemory.setVisibility(View.GONE);
        memoryWarn = findViewById(R.id.memory_warn);
        TextView remind = findViewById(R.id.remind);
        storagePath = TrStatic.downVideoDir;

        initOldDownButton();

        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a span count of 1 lays rows out as one vertical column.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        downAdapter = new BaseRecyclerAdapter<DownFile>(downFiles) {
            @Override
            protected int getItemLayout(DownFile downFile) {
                return R.layout.item_tasks_manager;
            }

            @Override
            protected void bindItem(RecyclerViewHolder holder, final DownFile downFile, int position, int viewType) {
                final TextView downTime = (TextView) holder.getView(R.id.task_status_tv);
                // One listener per bind; the label it inspects is whatever bindDownloadState or
                // the blank branch below last wrote.
                holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //对下载进行操作
                        //点击开始 暂停 播放功能
                        if (downFile.getDownloadEntity() == null) {
                            TrStatic.showToastMessage("下载有问题，请删除后重新下载");
                            return;
                        }
                        // Decides by the label text, so these strings must stay identical to the
                        // ones bindDownloadState sets: running shows "暂停", waiting "等待下载",
                        // preparing "连接中...", stopped "继续", failed "下载出错". An empty, completed or
                        // "已删除..." label falls to the last branch.
                        String downTag = ((TextView) holder.getView(R.id.task_status_tv)).getText().toString();
                        if ("下载中...".equals(downTag) || "连接中...".equals(downTag) || "等待下载".equals(downTag) || "暂停".equals(downTag)) {
                            //如果正在下载
                            Aria.download(activity).load(downFile.getTaskId()).stop();
                            TrStatic.showToastMessage("已暂停");
                        } else if ("已暂停".equals(downTag) || "继续".equals(downTag) || "下载出错".equals(downTag)) {
                            //如果已暂停或出错，重新开始下载
                            DownFile tmp = TrStatic.convertJson(downFile, DownFile.class);
                            tmp.setDownloadEntity(null);
                            startDownload(tmp);
                            // Setting the label at once means a second tap before the next rebind
                            // reaches the stop branch instead of starting again.
                            downTime.setText("连接中...");
                            TrStatic.showToastMessage("开始下载");
                        } else {
                            // Cancelled or unknown states also land here and only get the toast;
                            // playback needs STATE_COMPLETE.
                            if (downFile.getDownloadEntity().getState() != IEntity.STATE_COMPLETE) {
                                //如果正在下载
                                TrStatic.showToastMessage("下载中暂时不能播放");
                            } else {//下载完成
                                //准备播放 选择播放列表里面的位置
                                //保存状态 选择 播放列表
                                int index = position;
                                selectAndPlay(index);
                                ActionRouter.openPlayer();
                            }
                        }
                    }
                });

                holder.setText(R.id.task_name_tv, downFile.getTitle());
                if (downFile.getCoverImg() != null) {
                    holder.setImage(R.id.coverImg, downFile.getCoverImg(), activity);
                }
                // Holds a single id, so exactly one delete listener is set per row.
                int[] clicks = new int[]{R.id.task_action_btn_del};
                for (int id : clicks) {
                    //点击事件
                    holder.getView(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Mp3DownActivity.this.deleteDownload(downFile);
                        }
                    });
                }
                LinearLayout action_group = (LinearLayout) holder.getView(R.id.right_wrap);
                // Rows are recycled, so the delete button and right padding are reset to their
                // non-edit values on every bind before edit mode is applied.
                holder.getView(R.id.task_action_btn_del).setVisibility(View.GONE);
                action_group.setPadding(action_group.getPaddingLeft(), action_group.getPaddingTop(), TrStatic.dpToPx(0), action_group.getPaddingBottom());
                if (editMode) {
                    //编辑模式下显示删除按钮
                    holder.getView(R.id.task_action_btn_del).setVisibility(View.VISIBLE);
                    // Adds to the padding just reset to 0dp, so edit mode gives a right padding of
                    // exactly 50dp rather than growing on each rebind.
                    action_group.setPadding(action_group.getPaddingLeft(), action_group.getPaddingTop(), action_group.getPaddingRight() + TrStatic.dpToPx(50), action_group.getPaddingBottom());
                }

                // If parseLong throws, setText is skipped and the view keeps its earlier text;
                // bindDownloadState sets this view again for rows that have an entity.
                String fileSize = "- -";
                try {
                    if (!StringUtils2.isEmpty(downFile.getFileSize())) {
                        fileSize = TrStatic.formatFileSize(Long.parseLong(downFile.getFileSize()));
                    }
                    holder.setText(R.id.totalKb, fileSize);
                } catch (Exception ex) {

                }
                // Rows without an entity get an empty progress and status.
                if (downFile.getDownloadEntity() != null) {
                    bindDownloadState(holder, downFile);
                } else {
                    ((ProgressBar) holder.getView(R.id.task_pb)).setProgress(0);
                    ((TextView) holder.getView(R.id.percent_num)).setText("");
                    downTime.setText("");
                }
            }
        };
        recyclerView.setAdapter(downAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Both pull-to-refresh and load-more are switched off, so the listener below only runs if
        // they are enabled again.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(final RefreshLayout refresh) {
                pageIndex = 1;
                lastRefreshTime = System.currentTimeMillis();
                refresh.finishRefresh(false);
            }

            @Override
            public void onLoadMore(final RefreshLayout refresh) {
                refresh.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadingMore) {
                            refresh.finishLoadMoreWithNoMoreData();
                        }
                        pageIndex++;
                        int size = downFiles.size();
                    }
                }, 0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.down_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.ic_why) {
            // invalidateOptionsMenu makes onPrepareOptionsMenu swap the visible item, and
            // refreshList rebinds rows so the delete buttons appear or disappear.
            editMode = true;
            invalidateOptionsMenu();
            refreshList();
        } else if (id == R.id.action_settings) {
            editMode = false;
            invalidateOptionsMenu();
            refreshList();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two items is visible: the delete icon outside edit mode, the "取消"
        // item inside it.
        menu.findItem(R.id.ic_why).setIcon(R.drawable.del);
        menu.findItem(R.id.action_settings).setTitle("取消");
        menu.findItem(R.id.action_settings).setVisible(editMode);
        menu.findItem(R.id.ic_why).setVisible(!editMode);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        pageIndex = 1;
        super.onResume();
    }

    @Override
    protected void onStart() {
        // A second load two seconds later picks up any download state that changed since the first
        // load; activityAlive stops it from touching a closed screen.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityAlive) {
                    downFiles = loadDownFiles();
                    refreshList();
                }
            }
        }, 2000);
        downFiles = loadDownFiles();
        // The empty toast is based only on the immediate load, not the delayed one.
        if (downFiles.size() == 0) {
            TrStatic.showToast("没有下载的音乐");
        }
        refreshList();
        super.onStart();
    }

    @Override
    public void onPlayerState(Context context, int state) {

    }

    public List<DownFile> loadDownFiles() {
        List<DownFile> downFiles = new ArrayList<>();
        try {
            // Filters by the current uuid and category "4"; xUtils treats true in orderBy as
            // descending, so the newest created_at comes first. findAll can return null, handled
            // below.
            downFiles = AppConfig.db.selector(DownFile.class).where("uuid", "=", TrStatic.getUuid()).and("cateGory", "=", "4").orderBy("created_at", true).findAll();
            if (downFiles == null) {
                downFiles = new ArrayList<>();
            }

            for (DownFile downFile : downFiles) {
                DownloadEntity data = new DownloadEntity();
                // Rows with task id 0 never get an entity, so they bind with empty progress and
                // their click shows the re-download toast.
                if(downFile.getTaskId() != 0){
                    data = Aria.download(this).getDownloadEntity(downFile.getTaskId());
                    downFile.setDownloadEntity(data);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downFiles;
    }

    public void initOldDownButton() {
        // The old-download list is read 200 ms after onCreate and the button is only made visible
        // when that list has entries.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityAlive) {
                    oldDownLoader = new OldDownLoader(activity);
                    oldMp3List = oldDownLoader.loadList();
                    if (oldMp3List != null && oldMp3List.size() > 0) {
                        findViewById(R.id.old_down_mp3).setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 200);

        // The click listener is attached at once, whether or not the button ever becomes visible.
        findViewById(R.id.old_down_mp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //事件 旧版mp3下载
                ActionRouter.openOldMp3Down();
            }
        });
    }

    public void refreshList() {
        // Sent first so the storage labels update even when the adapter does not exist yet.
        sendMessage(2);
        if (downAdapter != null) {
            // Posting to the UI thread lets this be called from background callbacks such as the
            // delayed tasks in onStart.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downAdapter != null) {
                        downAdapter.setData(downFiles);
                    }
                }
            });
        }
    }

    public void bindDownloadState(RecyclerViewHolder holder, final DownFile downFile) {

        final DownloadEntity downloadEntity = downFile.getDownloadEntity();
        ProgressBar pb = (ProgressBar) holder.getView(R.id.task_pb);
        TextView progressNum = (TextView) holder.getView(R.id.percent_num);
        pb.setMax(100);


        // A positive percent from the entity is saved on the row and in the database; the bar then
        // uses the saved value. Example: entity percent 37 stores "37", giving 37 of 100 and
        // "37%". A later 0 from the entity keeps showing the last saved percent.
        int percent = downFile.getDownloadEntity().getPercent();
        String speed = "";
        if (percent > 0) {
            downFile.setPercent("" + downFile.getDownloadEntity().getPercent());
            try {
                AppConfig.db.update(downFile);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils2.isEmpty(downFile.getPercent())) {
            pb.setProgress(Integer.parseInt(downFile.getPercent()));
            progressNum.setText(downFile.getPercent() + "%");
        }
        TextView downTime = (TextView) holder.getView(R.id.task_status_tv);
        ImageView status = (ImageView) holder.getView(R.id.task_status_img);
        TextView progress = (TextView) holder.getView(R.id.progress_tv);
        holder.getView(R.id.task_status_img).setVisibility(View.VISIBLE);
        holder.getView(R.id.down_controler).setVisibility(View.VISIBLE);
        downTime.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        progressNum.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        // Only runs while the row has no stored size: a non-zero entity size is stored, uploaded
        // and saved; otherwise, when the entity state equals 1, the length of the file on disk is
        // used instead.
        if (StringUtils2.isEmpty(downFile.getFileSize())) {
            if (downFile.getDownloadEntity().getFileSize() != 0 && StringUtils2.isEmpty(downFile.getFileSize())) {
                //文件大小
                downFile.setFileSize("" + downFile.getDownloadEntity().getFileSize());
                TrStatic.uploadFileSize(downFile);
                try {
                    AppConfig.db.replace(downFile);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            if (downFile.getDownloadEntity().getFileSize() == 0 && downloadEntity.getState() == 1) {
                String filePath = downloadEntity.getFilePath();
                long sDFileSize = TrStatic.getFileLength(new File(filePath));
                downFile.setFileSize("" + sDFileSize);
                TrStatic.uploadFileSize(downFile);
                try {
                    AppConfig.db.replace(downFile);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        progress.setText("");

        // Shows "--" when neither source produced a size.
        String fileSize = "--";
        if (!StringUtils2.isEmpty(downFile.getFileSize())) {
            fileSize = TrStatic.formatFileSize(Long.parseLong(downFile.getFileSize()));
        }
        holder.setText(R.id.totalKb, fileSize);

        // Each label set here is matched by text in the click handler, so a changed label also
        // changes what a tap does.
        switch (downloadEntity.getState()) {
            case IEntity.STATE_WAIT:
                downTime.setText("等待下载");
                TrStatic.loadResImage(status, R.drawable.pause_white);
                break;
            case IEntity.STATE_STOP:
                downTime.setText("继续");
                TrStatic.loadResImage(status, R.drawable.play_white);
                break;
            // Both preparation states show "连接中..." and hide the status icon.
            case IEntity.STATE_POST_PRE:
            case IEntity.STATE_PRE:
                //准备开始
                downTime.setText("连接中...");
                TrStatic.loadResImage(status, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case IEntity.STATE_RUNNING:
                //开始下载
                downTime.setText("暂停");
                TrStatic.loadResImage(status, R.drawable.pause_white);
                // The speed text is only filled when Aria reports a speed above 0; otherwise the
                // speed view is shown empty.
                long p = downFile.getDownloadEntity().getSpeed();
                if (p > 0) {
                    speed = String.format("%s/s", FileSizeFormat.format(p));
                }
                progress.setVisibility(View.VISIBLE);
                progressNum.setVisibility(View.VISIBLE);
                progress.setText(speed);
                break;
            case IEntity.STATE_CANCEL:
                //取消下载 已删除
                downTime.setText("已删除...");
                TrStatic.loadResImage(status, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case IEntity.STATE_COMPLETE:
                //下载读完
                if (StringUtils2.isEmpty(downFile.getFileSize())) {
                    // Fills a missing size on the row object only; this branch does not write it
                    // to the database.
                    downFile.setFileSize("" + downFile.getDownloadEntity().getFileSize());
                }
                // A max and progress of 1 make the bar full, and the controls are then hidden so a
                // finished row only shows title, cover and size.
                pb.setMax(1);
                pb.setProgress(1);
                downTime.setText(R.string.tasks_manager_demo_status_play);
                holder.getView(R.id.down_controler).setVisibility(View.GONE);
                downTime.setText(R.string.tasks_manager_demo_status_completed);
                downTime.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                progressNum.setVisibility(View.GONE);
                break;
            case IEntity.STATE_FAIL:
                //错误
                downTime.setText("下载出错");
                TrStatic.loadResImage(status, R.drawable.error);
                break;
            // Any other state clears the label, which makes a tap fall through to the last branch
            // of the click handler.
            default:
                //默认
                downTime.setText("");
                break;
        }
    }

}
