/*
 * Lists the current user's video downloads (rows whose cateGory is 1001 or 1) from the local
 * xUtils database and merges each row with its Aria download entity to draw progress, status, size
 * and speed. onStart loads the list, then loads it again two seconds later. refreshData hands the
 * work to the xUtils task runner, and refreshList posts adapter.setData on the UI thread and sends
 * message 2 so handleMessage2 updates the storage figures. Tapping a row pauses, resumes or plays
 * it depending on the status text that bindDownloadItem last wrote. The options menu toggles
 * editMode, which shows a delete button on each row.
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
import com.example.threelibrary.AppConfig;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.util.DelayedTask;
import com.example.threelibrary.util.FileSizeFormat;
import com.example.threelibrary.util.StorageUtils;
import com.example.threelibrary.util.StringUtils2;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.belsatra.baselibrary.model.RemenBean;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import log.Logger;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import adapter.BaseRecyclerAdapter;
import adapter.RecyclerViewHolder;

public class VideoDownActivity extends BaseActivity {

    /**
     * Set when the pull-to-refresh callback runs, but pull-to-refresh is switched off in onCreate.
     */
    long lastRefreshTime;
    public RefreshLayout refreshLayout;
    public TextView usedMemoryView, freeMemoryView, memoryWarnView;
    public String downloadPath;

    /**
     * Message 2 comes from refreshList, so the storage labels are redrawn each time the list is
     * refreshed.
     */
    @Override
    public void handleMessage2(Message msg) {
        if (msg.what == 2) {
            //刷新剩余内存
            refreshMemoryInfo();

        }
        super.handleMessage2(msg);
    }

    /**
     * Returns early when called before onCreate has looked up the views. The warning appears when
     * free space drops below 200 * 1024 * 1024 = 209,715,200 bytes. Nothing here hides it again,
     * so it stays visible for the life of the screen once shown. The used figure is the size of
     * the whole downloadPath folder, and its label is hidden in onCreate.
     */
    public void refreshMemoryInfo() {
        if (freeMemoryView == null) {
            return;
        }
        freeMemoryView.setText("剩余空间：" + TrStatic.formatFileSize(StorageUtils.getAvailableStorage()));
        if (StorageUtils.getAvailableStorage() < 200 * 1024 * 1024) {
            memoryWarnView.setVisibility(View.VISIBLE);
        }
        usedMemoryView.setText("已用空间：" + TrStatic.formatFileSize(TrStatic.getFolderSize(new File(downloadPath))));

    }

    private boolean refreshPending = false;

    /**
     * Removes the row from the in-memory list and from the database, then cancels the Aria task
     * with true. If the database delete throws, the cancel call is skipped. The list is refreshed
     * in either case.
     */
    public void deleteDownload(DownFile downFile) {
        try {
            downFiles.remove(downFile);
            AppConfig.db.delete(downFile);
            Aria.download(activity).load(downFile.getTaskId())
                    .cancel(true);
        } catch (DbException e) {
            e.printStackTrace();
        }
        refreshData();
    }

    private BaseRecyclerAdapter<DownFile> adapter;
    int refreshCount = 1;

    /**
     * Each call bumps refreshCount, so only the very first refreshData call skips the delay.
     * setData is posted to the UI thread because refreshData runs this from a background task.
     */
    public void refreshList() {
        refreshCount++;
        sendMessage(2);
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        Logger.log("----》来更新了");
                        adapter.setData(downFiles);
                    }
                }
            });
        }
    }

    /**
     * Read by the adapter's convert on every bind; the menu handlers flip it and then refresh so
     * every row is bound again.
     */
    public boolean editMode = false;

    /**
     * Builds uuid = current uuid AND (cateGory = 1001 OR cateGory = 1), ordered on created_at with
     * the flag true. A null result from findAll becomes an empty list. On DbException the empty
     * list made at the start is returned.
     */
    public List<DownFile> loadDownFiles() {
        List<DownFile> downFiles = new ArrayList<>();
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("cateGory", "=", "1001");
            whereBuilder.or("cateGory", "=", "1");
            downFiles = AppConfig.db.selector(DownFile.class).where("uuid", "=", TrStatic.getUuid()).and(whereBuilder).orderBy("created_at"
                    , true).findAll();
            if (downFiles == null) {
                downFiles = new ArrayList<>();
            }
            // Only rows with a nonzero task id get their Aria entity attached here. Rows with id 0
            // keep whatever entity they already carry, and convert shows a row with no entity as a
            // download error.
            for (DownFile downFile : downFiles) {
                DownloadEntity downloadEntity = new DownloadEntity();
                if (downFile.getTaskId() != 0) {
                    downloadEntity = Aria.download(this).getDownloadEntity(downFile.getTaskId());
                    downFile.setDownloadEntity(downloadEntity);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downFiles;
    }

    /**
     * The task was created with a 1000 ms delay and does nothing once the activity is no longer
     * alive.
     */
    DelayedTask delayedRefresh = DelayedTask.create(new Runnable() {
        @Override
        public void run() {
            if (!activityAlive) {
                return;
            }
            refreshList();
        }
    }, 1000);

    /**
     * The first refresh after creation (refreshCount still 1) runs at once, for example the one
     * from onStart. After that every refresh goes through delayedRefresh.
     */
    public void refreshData() {
        TrStatic.logDebug("视频现在来更新了");

        x.task().run(new Runnable() {
            @Override
            public void run() {

                if (refreshCount == 1) {
                    refreshList();
                } else {
                    delayedRefresh.trigger();
                }
            }
        });


    }

    /**
     * Expects downFile to carry a non-null entity, as convert checks before calling.
     */
    public void bindDownloadItem(RecyclerViewHolder viewHolder, DownFile downFile) {
        DownloadEntity downloadEntity = downFile.getDownloadEntity();
        ProgressBar progressBar = viewHolder.findViewById(R.id.task_pb);
        TextView percentNumTV = viewHolder.findViewById(R.id.percent_num);

        progressBar.setMax(100);
        // A positive entity percent is copied into the row and written to the database on every
        // bind. The stored string then drives the bar, for example entity percent 42 gives "42",
        // bar 42/100 and "42%".
        if (downFile.getDownloadEntity().getPercent() > 0) {
            downFile.setPercent(downFile.getDownloadEntity().getPercent() + "");
            try {
                AppConfig.db.update(downFile);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtils2.isEmpty(downFile.getPercent())) {
            progressBar.setProgress(Integer.parseInt(downFile.getPercent()));
            percentNumTV.setText(downFile.getPercent() + "%");
        }
        TextView statusTv = viewHolder.findViewById(R.id.task_status_tv);
        ImageView task_status_img = viewHolder.findViewById(R.id.task_status_img);
        TextView progressTv = viewHolder.findViewById(R.id.progress_tv);


        viewHolder.findViewById(R.id.task_status_img).setVisibility(View.VISIBLE);
        viewHolder.findViewById(R.id.down_controler).setVisibility(View.VISIBLE);
        statusTv.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        percentNumTV.setVisibility(View.VISIBLE);
        progressTv.setVisibility(View.GONE);
        // Fills a missing file size in two ways. It first takes the entity's size when that is
        // nonzero. If the entity reports 0 and the task state is 1, it reads the length of the
        // file on disk. For example, a 5,242,880-byte finished file stores "5242880". Either way
        // the size is uploaded and the row is replaced in the database.
        if (StringUtils2.isEmpty(downFile.getFileSize())) {

            if (downFile.getDownloadEntity().getFileSize() != 0 && StringUtils2.isEmpty(downFile.getFileSize())) {
                downFile.setFileSize(downFile.getDownloadEntity().getFileSize() + "");
                TrStatic.uploadFileSize(downFile);
                try {
                    AppConfig.db.replace(downFile);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            //如果两个都是空的情况下，只能手动获取文件大小了
            if (downFile.getDownloadEntity().getFileSize() == 0 && downloadEntity.getState() == 1) {
                String filePath = downloadEntity.getFilePath();
                File file = new File(filePath);
                long fileSize = TrStatic.getFileLength(file);
                downFile.setFileSize(fileSize + "");
                TrStatic.uploadFileSize(downFile);
                try {
                    AppConfig.db.replace(downFile);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        progressTv.setText("");
        // Shows "--" when no size is known. A size that is not a number is reported along with the
        // row's mId and fun, and the label stays "--".
        String fileSizeLabel = "--";
        if (!StringUtils2.isEmpty(downFile.getFileSize())) {
            try {
                fileSizeLabel = TrStatic.formatFileSize(Long.parseLong(downFile.getFileSize()));
            } catch (Exception e) {
                TrStatic.reportError("long转换出错", "downFile.getFileSize" + downFile.getFileSize() + "///__mId:" + downFile.getmId() + "///__fun:" + downFile.getFun(), e);
            }
        }
        viewHolder.setText(R.id.totalKb, "" + fileSizeLabel);
        String title = downFile.getTitle();
        int downloadState = downloadEntity.getState();

        // The label text chosen here is also what the row click handler reads to decide between
        // pausing, resuming and playing. So changing a label changes what a tap does.
        switch (downloadState) {
            case 0:
                statusTv.setText("下载出错");
                TrStatic.loadResImage(task_status_img, R.drawable.error);
                break;
            // State 1 is the one the click handler treats as playable. It hides the progress,
            // status and control views. The size copied from the entity is not saved to the
            // database in this branch.
            case 1:
                if (StringUtils2.isEmpty(downFile.getFileSize())) {
                    downFile.setFileSize(downFile.getDownloadEntity().getFileSize() + "");
                }
                progressBar.setMax(1);
                progressBar.setProgress(1);
                statusTv.setText(R.string.tasks_manager_demo_status_play);

                viewHolder.findViewById(R.id.down_controler).setVisibility(View.GONE);
                statusTv.setText(R.string.tasks_manager_demo_status_completed);
                statusTv.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressTv.setVisibility(View.GONE);
                percentNumTV.setVisibility(View.GONE);

                break;
            case 2:
                statusTv.setText("继续");
                TrStatic.loadResImage(task_status_img, R.drawable.play_white);
                break;
            case 3:
                statusTv.setText("等待下载");
                TrStatic.loadResImage(task_status_img, R.drawable.pause_white);
                break;
            // State 4 is labelled "暂停", which the click handler treats as a pause request. A
            // positive speed is shown as FileSizeFormat output plus "/s". A speed of 0 leaves the
            // text empty.
            case 4:
                statusTv.setText("暂停");
                TrStatic.loadResImage(task_status_img, R.drawable.pause_white);
                long speedCaly;
                speedCaly = downFile.getDownloadEntity().getSpeed();

                String downloadSpeed = "";
                if (speedCaly > 0) {
                    downloadSpeed = String.format("%s/s", FileSizeFormat.format(speedCaly));
                }
                progressTv.setVisibility(View.VISIBLE);
                percentNumTV.setVisibility(View.VISIBLE);
                progressTv.setText(downloadSpeed);
                break;
            // States 5 and 6 show "连接中." and "连接中..". Neither matches the "连接中..." string the
            // click handler tests, so a tap on them goes to the play branch.
            case 5:
                statusTv.setText("连接中.");
                TrStatic.loadResImage(task_status_img, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case 6:
                statusTv.setText("连接中..");
                TrStatic.loadResImage(task_status_img, R.drawable.pause_white).setVisibility(View.GONE);
                break;
            case 7:
                statusTv.setText("已删除...");
                TrStatic.loadResImage(task_status_img, R.drawable.pause_white).setVisibility(View.GONE);

                break;
            default:
                statusTv.setText("");
                break;

        }

    }

    @Override
    public void onPlayerState(Context context, int position) {

    }

    /**
     * Registers this activity with Aria before any row is bound. The adapter starts on the empty
     * downFiles list and later gets real data only through setData in refreshList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_video);
        setupWithCover(this, true);
        Aria.download(this).register();

        TrStatic.setupToolbar(activity, R.id.toolbar, true, "我的视频下载").inflateMenu(R.menu.down_menu);
        freeMemoryView = findViewById(R.id.leave_memory);
        usedMemoryView = findViewById(R.id.used_memory);
        usedMemoryView.setVisibility(View.GONE);
        memoryWarnView = findViewById(R.id.memory_warn);
        TextView remindTv = findViewById(R.id.remind);

        downloadPath = TrStatic.downVideoDir;

        final WrapRecyclerView mTaskList = findViewById(R.id.recyclerView);
        mTaskList.setItemAnimator(new DefaultItemAnimator());
        mTaskList.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        adapter = new BaseRecyclerAdapter<DownFile>(downFiles) {
            @Override
            protected int getItemLayoutId(DownFile item) {
                return R.layout.item_tasks_manager;
            }

            @Override
            protected void convert(RecyclerViewHolder holder, final DownFile item, int position, int viewType) {
                // Holders are kept out of the recycle pool, so the listeners and visibility set
                // for one item are not carried over to another row.
                holder.setIsRecyclable(false);
                final TextView statusTv = holder.findViewById(R.id.task_status_tv);
                holder.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action depends on the status text currently on screen, not on the
                        // entity state. Only "下载异常" may go on without an entity.
                        String stateName = ((TextView) holder.findViewById(R.id.task_status_tv)).getText().toString();
                        if (!"下载异常".equals(stateName)) {
                            if (item.getDownloadEntity() == null) {
                                TrStatic.showToastMessage("下载有问题，请删除后重新下载");
                                return;
                            }
                        }
                        // Stopping uses the stored task id.
                        if ("下载中...".equals(stateName) || "连接中...".equals(stateName) || "等待下载".equals(stateName) || "暂停".equals(stateName)) {

                            Aria.download(activity).load(item.getTaskId())
                                    .stop();
                            TrStatic.showToastMessage("已暂停");
                        } else if ("已暂停".equals(stateName) || "继续".equals(stateName) || "下载出错".equals(stateName) || "下载异常".equals(stateName)) {
                            DownFile objectFile = TrStatic.convertJson(item, DownFile.class);
                            objectFile.setDownloadEntity(null);

                            startDownload(objectFile);

                            statusTv.setText("连接中...");
                            TrStatic.showToastMessage("开始下载");

                        } else {

                            // Any other label only plays, and only when the task state is 1. A row
                            // with no parent mId uses its own mId as the parent.
                            if (item.getDownloadEntity().getState() != 1) {
                                TrStatic.showToastMessage("下载中暂时不能播放");
                                return;
                            }
                            RemenBean searchRemenBean = new RemenBean();
                            searchRemenBean.setmId(item.getmId());

                            if (StringUtils2.isEmpty(item.getParentMId())) {
                                searchRemenBean.setParentMId(item.getmId());
                            } else {
                                searchRemenBean.setParentMId(item.getParentMId());
                            }
                            searchRemenBean.setvIndex(item.getvIndex());
                            searchRemenBean.setTitle(item.getTitle());
                            searchRemenBean.setCoverImg(item.getCoverImg());
                            searchRemenBean.setFrom(item.getFromWhere());
                            searchRemenBean.setStatus("离线");
                            searchRemenBean.setDetailType(item.getDetailType());
                            if ("haokan".equals(searchRemenBean.getDetailType())) {
                                AppConfig.instance.FavoriteManager.play(searchRemenBean);

                            } else {
                                AppConfig.instance.FavoriteManager.play(searchRemenBean);

                            }
                        }

                    }
                });
                holder.setText(R.id.task_name_tv, item.getTitle());
                if (item.getCoverImg() != null) {
                    holder.loadImage(R.id.coverImg, item.getCoverImg(), activity);

                }
                holder.findViewById(R.id.task_action_btn_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDownload(item);
                    }
                });
                // Every bind first hides the delete button and resets the right padding to 0. Edit
                // mode then adds 50 dp, so the padding does not pile up over repeated binds.
                LinearLayout ractionWrapp = holder.findViewById(R.id.right_wrap);
                holder.findViewById(R.id.task_action_btn_del).setVisibility(View.GONE);
                ractionWrapp.setPadding(ractionWrapp.getPaddingLeft(), ractionWrapp.getPaddingTop(), TrStatic.dpToPx(0)
                        , ractionWrapp.getPaddingBottom());
                if (editMode) {
                    holder.findViewById(R.id.task_action_btn_del).setVisibility(View.VISIBLE);
                    ractionWrapp.setPadding(ractionWrapp.getPaddingLeft(), ractionWrapp.getPaddingTop(), ractionWrapp.getPaddingRight() + TrStatic.dpToPx(50)
                            , ractionWrapp.getPaddingBottom());
                }
                // Falls back to "- -", and parse errors are ignored here. bindDownloadItem then
                // overwrites this label with its own value whenever the row has an entity.
                try {
                    String fileSizeLabel = "- -";

                    if (!StringUtils2.isEmpty(item.getFileSize())) {
                        fileSizeLabel = TrStatic.formatFileSize(Long.parseLong(item.getFileSize()));
                    }
                    holder.setText(R.id.totalKb, "" + fileSizeLabel);
                } catch (Exception e) {

                }
                if (item.getTitle().indexOf("别知己") > -1) {
                    TrStatic.logDebug("找到了");
                }
                if (null != item.getDownloadEntity()) {
                    bindDownloadItem(holder, item);
                } else {
                    ((TextView) holder.findViewById(R.id.task_status_tv)).setText("下载出错");
                    TrStatic.loadResImage(holder.findViewById(R.id.task_status_img), R.drawable.error);
                }
            }
        };
        mTaskList.setAdapter(adapter);

        // Pull-to-refresh and load-more are both switched off, so these callbacks do not run from
        // user gestures.
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                lastRefreshTime = System.currentTimeMillis();
                refreshLayout.finishRefresh(false);


            }

            // Posted with a zero delay. It only finishes the load-more animation when
            // refreshPending is true, and it advances pageIndex either way.
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshPending) {
                            refreshLayout.finishLoadMore();
                        }

                        pageIndex++;

                        downFiles.size();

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

    /**
     * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again to swap the visible
     * item. refreshData rebinds the rows so the delete buttons appear or disappear.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ic_why) {
            editMode = true;
            invalidateOptionsMenu();
            refreshData();
        } else if (id == R.id.action_settings) {
            editMode = false;
            invalidateOptionsMenu();
            refreshData();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Exactly one of the two items is visible: the delete icon outside edit mode, the "取消" item
     * inside it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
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

    /**
     * Loads the list right away on the calling thread and shows a toast if it is empty. A second
     * load and refresh is scheduled 2000 ms later and runs only if the activity is still alive.
     */
    @Override
    protected void onStart() {

        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityAlive) {
                    downFiles = loadDownFiles();
                    refreshData();
                }
            }
        }, 2000);
        downFiles = loadDownFiles();
        if (downFiles.size() == 0) {
            TrStatic.showToast("你还没有下载视频哦");
        }

        refreshData();
        super.onStart();
    }

    /**
     * Reset to 1 in onResume and onRefresh, and increased in onLoadMore.
     */
    private int pageIndex = 1;

    /**
     * Shared list: replaced as a whole by loadDownFiles in onStart, shortened by deleteDownload,
     * and handed to the adapter in refreshList.
     */
    List<DownFile> downFiles = new ArrayList<>();

}
