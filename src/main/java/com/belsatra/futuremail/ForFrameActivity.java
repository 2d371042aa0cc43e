/*
 * Hosts a single fragment chosen by a number in the launch extras. onCreate may show a titled
 * toolbar, reads Frame_Key and mId, and writes them back as mId and frame. It then maps the number
 * to a fragment class, and numbers it does not know go to createFragment. The same extras bundle
 * becomes the fragment's arguments, so every key the caller sent reaches the fragment. With no
 * extras, nothing is added to the container.
 */
package com.belsatra.futuremail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import album.AlbumFragment;
import album.AlbumListFragment;

import app.square.CategorySquareFragment;
import app.square.CircleDetailFragment;
import app.square.CollectFragment;
import app.square.FamilyCircleFragment;
import app.square.SquareDetailFragment;
import app.square.SquareFragment;

import app.visitor.VisitorListFragment;
import app.visitor.VisitorTabFragment;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.util.StringUtil;
import com.example.threelibrary.util.TrStatic;

public class ForFrameActivity extends BaseActivity {
    public String mediaId2 = null;

    @Override
    public void onPlayerState(Context service, int i) {


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_for_frame);
        setupActivity(this);
        getResources();

        useEventBus = true;
        Bundle bundle = extras;
        if (bundle != null) {

            // The toolbar is shown only when showFrameTitle is absent and title is present;
            // otherwise its layout visibility is left alone.
            if (extras.getString("showFrameTitle") == null) {

                if (extras.getString("title") != null) {
                    this.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
                    TrStatic.setupToolbar(this, R.id.toolbar, true, extras.getString("title"));
                }
            }

            // getInt gives 0 when Frame_Key is missing, which matches none of the numbers below
            // and so falls through to createFragment.
            int frame = extras.getInt("Frame_Key");
            mediaId2 = extras.getString("mId");

            // mId goes back unchanged, and frame is added so fragments can read the number under
            // that key as well as Frame_Key.
            extras.putString("mId", mediaId2);
            extras.putInt("frame", frame);
            Fragment fragment = null;


            // The numbers are tested by separate ifs, and since they are all different at most one
            // matches; for example 200501 gives SquareDetailFragment.
            if (2004 == frame) {
                fragment = new SquareFragment();
            }
            if (2005 == frame) {
                fragment = new CircleDetailFragment();
            }
            if (200501 == frame) {
                fragment = new SquareDetailFragment();
            }
            if (200504 == frame) {
                fragment = new CollectFragment();
            }
            if (2010 == frame) {

                // For frame 2010, albumMId takes mId when mId is non-empty. Otherwise the existing
                // albumMId is put back as it was, possibly null.
                if (StringUtil.isEmpty(extras.getString("mId"))) {
                    extras.putString("albumMId", extras.getString("albumMId"));
                } else {
                    extras.putString("albumMId", extras.getString("mId"));
                }

                fragment = new AlbumFragment();
            }
            if (2013 == frame) {
                fragment = new VisitorTabFragment();
            }
            if (2014 == frame) {
                fragment = new VisitorListFragment();
            }
            if (2009 == frame) {
                fragment = new AlbumListFragment();
            }
            if (200502 == frame) {
                fragment = new FamilyCircleFragment();
            }
            if (200503 == frame) {
                fragment = new CategorySquareFragment();
            }


            if (fragment == null) {

                fragment = createFragment(frame, extras);
            }


            // A null from createFragment shows the missing-page toast and returns, so the activity
            // stays open with an empty container.
            if (fragment == null) {
                TrStatic.showToast("缺少页面，请联系管理员");
                return;
            } else {
                fragment.setArguments(extras);
            }

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
