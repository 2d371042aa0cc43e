/*
 * Applies the mode picked in the chooser to AddPhotoActivity, setting publishMode and maxCount,
 * then opens the matching picker.
 */
package com.example.threelibrary.photo.addPhoto;

import com.example.threelibrary.R;

import dialog.ActionSheetDialog;

class TypeSelectListener implements ActionSheetDialog.OnItemClickListener {

    private final GridItemClickListener outer;
    TypeSelectListener(GridItemClickListener gridItemClickListener){
        this.outer = gridItemClickListener;
    }

    @Override
    public void onItemClick(int selectValue) {
        if (selectValue == R.string.publish_circle_video) {
            outer.adapter.activity.openVideoSelector();
            outer.adapter.activity.publishMode = 1;
            outer.adapter.activity.maxCount = 1;
        } else if (selectValue == R.string.publish_circle_image) {
            outer.adapter.activity.publishMode = 3;
            outer.adapter.activity.maxCount = 9;
            //打开图片选择器
            int size = outer.adapter.activity.selectedPaths.size();
            // The image picker opens only when the tapped tile was the add tile; with an empty
            // grid that is position 0.
            if( size < outer.adapter.activity.maxCount  && outer.position == size) {
                outer.adapter.activity.openImageSelector();
            }
        }
    }
}
