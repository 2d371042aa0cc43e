/*
 * Offers an app update to the user, then downloads and installs the package. showUpdateDialog asks
 * first, and showProgressDialog inflates the progress views before calling startDownload.
 * startDownload fetches url through xUtils into a file named after the MD5 hash of the URL, with
 * resume enabled. The download callbacks write the progress field and post numbered messages to
 * handler, which updates the bar, shows a failure toast or calls installApk. The progress views
 * are only assigned in showProgressDialog, so progress messages must not arrive before it has run.
 */
package com.example.threelibrary.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.example.threelibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import log.Logger;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppUpdater {
    private static final String downloadDir = TrStatic.apkDir;
    /**
     * Initial path only; startDownload overwrites it with the hash-named path, and installApk
     * opens whatever path is current at that moment.
     */
    private String apkPath = downloadDir + "MyAPP.apk";
    private ProgressBar progressBar;
    private TextView progressText;
    private Button downloadButton;
    private Context context;
    private String url;
    /**
     * Percentage written by the download code and read by handler for message 0; the messages
     * carry no payload, so this field is the only way the value reaches the views.
     */
    private int progress;
    private boolean cancelled = false;
    private String title = "软件版本更新";
    private String message = "软件版本更新";
    /**
     * Handle of the running xUtils request, kept so a new download cancels the previous one and
     * the Cancel button can stop it.
     */
    Callback.Cancelable cancelable = null;
    /**
     * Set to 1 once onLoading has fired; onSuccess sends it to the server, so 0 there means the
     * request succeeded without a single progress callback.
     */
    int loadingFlag = 0;

    public AppUpdater(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * Streams url with HttpURLConnection into apkPath in 1 KB chunks, posting message 0 after each
     * read and message 1 once the stream ends; the loop also stops when cancelled is set.
     */
    Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL apkUrl = new URL(url);
                HttpURLConnection ur = (HttpURLConnection) apkUrl.openConnection();
                ur.connect();
                int fileSize = ur.getContentLength();
                InputStream is = ur.getInputStream();

                File file = new File(downloadDir);
                if (!file.exists()) file.mkdir();
                file = new File(apkPath);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] arr = new byte[1024];
                int count = 0;
                do {
                    int len = is.read(arr);
                    count += len;
                    progress = (int) ((float) count / fileSize * 100);
                    handler.sendEmptyMessage(0); //用于更新下载状态
                    if (len <= 0) {
                        handler.sendEmptyMessage(1); //用于警告用户使用安装包
                        break;
                    }
                    fos.write(arr, 0, len);
                } while (!cancelled);
                fos.close();
                is.close();

            } catch (Exception e) {
                handler.sendEmptyMessage(2); //下载失败
                e.printStackTrace();
            }
        }
    };

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * AppUpdater, and construction fails on a thread without one; the cases touch views and start
     * activities, so that thread should be the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0 refreshes the progress views, 1 installs the downloaded file, 2 reports a failed
            // download.
            switch (msg.what) {
                case 0:     //更新下载的进度
                    progressText.setText(progress + "%");
                    progressBar.setProgress(progress);
                    break;

                case 1:     //下载完成，提示用户安装程序
                    installApk();
                    break;

                case 2:     //提示用户下载失败
                    Toast.makeText(context, "文件下载失败！", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    private void startDownload() {
        RequestParams params = new RequestParams(url);
        String md5 = MD5.md5(url);
        // Hashing the URL gives each URL a fixed file name, so downloading the same URL again
        // lands in the same partial file, which setAutoResume continues instead of restarting.
        apkPath = TrStatic.apkDir + md5 + ".apk";
        // 设置断点续传
        params.setSaveFilePath(apkPath);
        params.setAutoResume(true);
        // Keeps the saved file at exactly apkPath rather than a name taken from the response,
        // which installApk relies on.
        params.setAutoRename(false);
        // Asks for an uncompressed body so the reported total and the resume offsets count the
        // same bytes that end up in the file.
        params.addHeader("Accept-Encoding", "identity");
        // Stops any earlier request first so two downloads never write the same file at once.
        if (cancelable != null){
            cancelable.cancel();
        }
        cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.debug("onCancelled");
                TrStatic.showToast("取消了下载");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(2); //下载失败
            }

            @Override
            public void onFinished() {
                Logger.debug("onFinished");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                loadingFlag = 1;
                // Example: current 512 of total 2048 gives 0.25 × 100 = 25.
                progress = (int) ((float)current / total * 100);
                handler.sendEmptyMessage(0); //用于更新下载状态
                Log.i("JAVA", "current：" +  current + "，total：" + total);
            }

            @Override
            public void onStarted() {
                Logger.debug("onStarted");
            }

            @Override
            public void onWaiting() {
                Logger.debug("onWaiting");
            }

            @Override
            public void onSuccess(File arg0) {
                // Reports the finished download and the loading flag to the server without waiting
                // for a reply, then asks handler to install.
                String url = TrStatic.apiUrl + "/updateUnit";
                RequestParams requestParams = TrStatic.createRequest(url);
                requestParams.addQueryStringParameter("loading", loadingFlag + "");
                requestParams.addQueryStringParameter("url", AppUpdater.this.url);
                TrStatic.requestGet(requestParams, null);
                handler.sendEmptyMessage(1); //用于警告用户使用安装包
            }

        });
    }

    //安装程序
    private void installApk() {
        File file = new File(apkPath);
        // Returns silently when there is no file, for example after a failed download.
        if (!file.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW); //系统自动进行跳转

        // API 24 and above forbid exposing file URIs to other apps, so the package is shared
        // through a FileProvider content URI with temporary read permission.
        if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The authority must match a provider declared under that name, and the file must lie
            // under a path it is set up to share, or getUriForFile throws.
            Uri apkUri = FileProvider.getUriForFile(context, TrStatic.packageName + ".fileProvider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // setFlags replaces any flags already set, so in each branch only the flag set there
            // applies.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //取消下载
    private void cancelDownload(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The flag is read by the streaming loop in downloadRunnable, while cancel() stops the
        // xUtils request, which then reports through onCancelled.
        cancelled = true;
        // The button only exists once the dialog is shown, and startDownload runs right after
        // show, so cancelable is already set by the time this runs.
        cancelable.cancel();
    }

    //下载进度提示框
    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_pgsbar, null);
        progressBar = v.findViewById(R.id.progressBar);
        progressText = v.findViewById(R.id.tv_bfb);
        downloadButton = v.findViewById(R.id.bt_down);

        builder.setView(v);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        builder.setNegativeButton("Cancel", this::cancelDownload);
        // With back press and outside taps disabled, the Cancel button is the only way to close
        // the dialog.
        builder.setCancelable(false);
        builder.create();
        builder.show();
        // Runs only after the progress views are assigned, so the first message 0 finds them set.
        startDownload();
    }

    /**
     * Returns this for chaining; it must be called before showUpdateDialog, which reads the field
     * when it builds the dialog.
     */
    public AppUpdater setMessage(String message) {
        this.message = message;
        return this;
    }

    public AppUpdater setTitle(String title) {
        this.title = title;
        return this;
    }

    //显示更新提示框
    public void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(this.message);
        builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Starts the progress dialog and with it the download; "以后再说" just closes the
                // prompt.
                showProgressDialog();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

}
