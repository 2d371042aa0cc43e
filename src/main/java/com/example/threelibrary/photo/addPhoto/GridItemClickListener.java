/*
 * Handles taps on AddPhotoActivity's grid tiles, reading and changing the activity's state through
 * the adapter's activity field. With no mode chosen it builds the video/image chooser; in image
 * mode it opens the picker only from the add tile.
 */
package com.example.threelibrary.photo.addPhoto;

import android.view.View;

import com.example.threelibrary.R;

import dialog.ActionSheetDialog;

class GridItemClickListener implements View.OnClickListener {

    final  AddPhotoActivity.PhotoGridAdapter adapter;
    final int position;
    GridItemClickListener(AddPhotoActivity.PhotoGridAdapter adapter, int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // An empty grid resets the mode, so deleting every item lets the user choose video or
        // images again.
        if (adapter.activity.selectedPaths.size() == 0) {
            adapter.activity.publishMode = -1;
        }
        if(adapter.activity.publishMode == -1) {
            if (adapter.activity.isFinishing()) return;

            // The chooser items are string resource ids; TypeSelectListener compares the picked id
            // to decide the mode.
            int[] typeSources = new int[2];

            typeSources[0] = R.string.publish_circle_video;
            typeSources[1] = R.string.publish_circle_image;

            adapter.activity.typeChooser = new ActionSheetDialog(adapter.activity.activity, typeSources, new TypeSelectListener(GridItemClickListener.this));
            adapter.activity.canUpload();
        }
        else{
            // In video mode, taps do nothing while the video is there.
            if (adapter.activity.publishMode == 1) {
                //暂时不能编辑视频
                adapter.activity.selectedPaths.size();
                int max = adapter.activity.maxCount;
            }
            else if(adapter.activity.publishMode == 3) {
                int size = adapter.activity.selectedPaths.size();
                // Only the add tile opens the picker: with 3 images that tile is position 3, and
                // tapping an image does nothing.
                if( size< adapter.activity.maxCount && position == size) {
                    adapter.activity.openImageSelector();
                }
            }
        }
    }
}
