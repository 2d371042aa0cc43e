/*
 * Opens the article card of a square item in SuperDetailActivity, started from the presenter's
 * activity reached through the adapter. The bundle carries fun 3, the article title and mId, and a
 * webUrl whose form depends on the article type.
 */
package app.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.TrStatic;

class ArticleClickListener implements View.OnClickListener {

    final SquareBean square;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(adapter.presenter.activity, SuperDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fun", 3);
        bundle.putString("title", square.getArticle_title());
        bundle.putString("mId", square.getArticleMId());
        // Types 2 and 3 point to two different editor pages on AppConfig.uniAppUrl with mId as the
        // query; any other type uses TrStatic.baseUrl with its "/appapi/" segment cut to "/" and
        // "/article/" plus mId appended.
        if (square.getArticle_articleType() == 2) {
            bundle.putString("webUrl", AppConfig.uniAppUrl + "#/pages/editor/articleDetail?mId=" + square.getArticleMId());
        } else if (square.getArticle_articleType() == 3) {
            bundle.putString("webUrl", AppConfig.uniAppUrl + "#/pages/editor/articleHtmlDetail?mId=" + square.getArticleMId());
        } else {
            bundle.putString("webUrl", TrStatic.baseUrl.replace("/appapi/", "/") + "/article/" + square.getArticleMId());
        }
        intent.putExtras(bundle);
        adapter.presenter.activity.startActivity(intent);
    }

    final SquareAdapter adapter;

    ArticleClickListener(SquareAdapter adapter, SquareBean squareBean) {
        this.adapter = adapter;
        this.square = squareBean;
    }
}
