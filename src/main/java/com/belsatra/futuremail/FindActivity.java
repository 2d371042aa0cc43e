/*
 * Shows a random image fetched from the server and lets the user download it to storage. onCreate
 * binds the views and calls loadRandomImage, whose success callback stores the URL in imageUrl and
 * loads it into img. Tapping the down view calls saveImage with that URL. saveImage either
 * downloads at once or asks for the write-storage permission with request code 1. In that case
 * onRequestPermissionsResult does the download. imageUrl is the state shared by the network
 * callback, the click handler and the permission callback.
 */
package com.belsatra.futuremail;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.playback.MusicBindingActivity;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.DownloadUtil;
import com.example.threelibrary.util.JsonUtil;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class FindActivity extends MusicBindingActivity implements BaseActivity.CapabilityMarker {
    /**
     * Set only by a successful /randomImg reply with type code 1, and null until then, so a tap on
     * down before that hands null to saveImage.
     */
    public String imageUrl;
    @BindView(R.id.img)
    public ImageView img;
    @BindView(R.id.down)
    public TextView down;


    /**
     * Downloads at once when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it requests it
     * with code 1, and onRequestPermissionsResult finishes the job using imageUrl, not this url
     * argument.
     */
    public void saveImage(final String url) {

        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The list holds at most one entry, so it is non-empty exactly when the write permission
        // is missing.
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(FindActivity.this, permissions.toArray(new String[permissions.size()]), 1);
        } else {
            DownloadUtil.downloadImage(FindActivity.this, url);
        }
    }


    public void loadRandomImage() {
        RequestParams params = TrStatic.createRequest("/randomImg");

        TrStatic.requestGet(params, new TrStatic.HttpCallback() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("FindActivity", "randomImg request failed", ex);
            }

            @Override
            public void onSuccess(String result, int i) {
                // A type code of 1 marks success and msg then carries the image URL; any other
                // code leaves imageUrl and the shown image as they were.
                ResultBean bean = JsonUtil.parse(result, SuperBean.class);
                if (bean.getTypeCode() == 1) {
                    imageUrl = bean.getMsg();
                    TrStatic.loadImagePlaceholder(img, bean.getMsg());

                }
            }

            @Override
            public void onFinished() {
                Log.d("onfinished", "aaaa");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });
    }

    @OnClick({R.id.down})
    public void getEvent(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.down:
                saveImage(imageUrl);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find);
        setupActivity(this);
        initCoverAndService();
        this.activity = this;
        // The request is sent once per creation, so a recreated activity fetches a new random
        // image.
        loadRandomImage();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Code 1 matches the request made in saveImage. An empty result array shows the
        // unknown-error toast. Any denied entry shows the refused toast and returns before
        // downloading.
        if (requestCode == 1) {
            if (grantResult.length > 0) {
                for (int result : grantResult) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "拒绝了权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                DownloadUtil.downloadImage(FindActivity.this, imageUrl);
            } else {
                Toast.makeText(this, "发生未知错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
