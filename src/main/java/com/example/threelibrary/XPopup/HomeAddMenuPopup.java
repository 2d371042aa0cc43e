/*
 * Bottom sheet from the home screen with two create actions, each bound through
 * TrStatic.bindReadClick. The write action must pass a chain of checks before anything opens: the
 * OS level, a publish in progress, a cached failed publish, and login. It then opens either the
 * publish route or PublichCircleActivity, depending on TrStatic.sourceType. The article action
 * opens a web editor page after a login check. Both close the sheet through dismissWithDelay
 * rather than at once.
 */
package com.example.threelibrary.XPopup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichCircleActivity;
import com.example.threelibrary.util.ActionRouter;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import app.server.ActivityManager;
import publish.DraftState;

import org.xutils.x;

public class HomeAddMenuPopup extends BottomPopupView {

    /**
     * Binds to whatever activity ActivityManager reports as current, so the sheet must be created
     * while that activity is in front.
     */
    protected HomeAddMenuPopup() {
        super(ActivityManager.getInstance().currentActivity());

    }

    @Override
    protected void onCreate() {
        //注意：如果你什么操作也不需要做，就不需要重写onCreate()！
        super.onCreate();
        findViewById(R.id.close_btn).setOnClickListener((v)-> {
            dismiss();
        });
        TrStatic.bindReadClick(findViewById(R.id.write), "发说说", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                if (TrStatic.isBelowLollipop()) {
                    TrStatic.showToast("你的手机版本低于android5.0，不能使用该功能");
                } else {

                    if (DraftState.getInstance().isPublishing()) {
                        TrStatic.showToastOn(getContext(), "家园发布中，请稍后再试");
                    } else {
                        // A non-empty value under failedCircleKey marks a failed publish that is
                        // still pending; while it exists, no new one may start.
                        String failedPath = AppConfig.cacheDao.getValue(TrStatic.failedCircleKey());
                        if (failedPath != null && !failedPath.equals("")) {
                            TrStatic.showToastOn(getContext(),  "有家园发布失败，请重试或取消");
                        } else {
                            if (TrStatic.checkLogin(true)) {
                                // With sourceType "6" the publish route opens through
                                // ActionRouter. The village id and the first village's name are
                                // added only when checkVillage(false) passes, and needSelectTag is
                                // always set.
                                if (TrStatic.sourceType.equals("6")) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    if (TrStatic.checkVillage(false)) {
                                        bundle.putString("fromCunId", TrStatic.getCunMId() + "");
                                        bundle.putString("title", TrStatic.getCunList().get(0).getName());
                                    }
                                    bundle.putBoolean("needSelectTag", true);
                                    intent.putExtras(bundle);
                                    ActionRouter.openPublish(intent);

                                } else {
                                    Intent intent = new Intent(getContext(), PublichCircleActivity.class);
                                    // Started for a result with request code 3302, so the current
                                    // activity receives what comes back in onActivityResult.
                                    ActivityManager.getInstance().currentActivity().startActivityForResult(intent, 3302);
                                }
                            }
                            // Runs whether or not the login check passed, but not on the earlier
                            // refusal branches, which leave the sheet open.
                            dismissWithDelay();
                        }
                    }

                }
            }

        });
        TrStatic.bindReadClick(findViewById(R.id.write_article), "写文章", new TrStatic.ClickCallback() {
            @Override
            public void onClick(View v) {
                if (TrStatic.checkLogin(true)) {
                    // Appends the editor's hash route to uniAppUrl.
                    String articleHtml = AppConfig.uniAppUrl + "#/pages/editor/editIndex";
                    Bundle bundle = new Bundle();
                    bundle.putString("webUrl", articleHtml);
                    bundle.putString("title", "0");
                    TrStatic.openWebView(bundle);
                }
                 // Runs even when the login check fails.
                 dismissWithDelay();
            }
        });

   };

    @Override
    protected void onDismiss() {
        Log.e("tag", "知乎评论 onDismiss");
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_home_bottom_menu;
    }

    @Override
    protected int getMaxHeight() {
        // Allows the sheet up to the full screen height; the 1f factor keeps it at 100%.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1f);
    }
    /**
     * Schedules dismiss() 1000 ms later on the x.task() handler. Repeated clicks schedule it repeatedly.
     */
    public  void dismissWithDelay() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

}
