/*
 * Hosts a two-tab file chooser. The storage-granted callback looks up the views, wires the clicks
 * and opens the first tab. Each tab fragment then reports changes in selection size back through
 * OnSelectSizeListener. The chosen files live in the FileSelectManager singleton, so this screen
 * only shows a running total and a count. It then either confirms with RESULT_OK or, on back,
 * clears that shared selection.
 */
package com.example.threelibrary.filepicker;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;

import com.example.threelibrary.util.FileSizeFormat;

import androidx.core.content.ContextCompat;

import picker.AllFileFragment;
import picker.CommonFileFragment;
import picker.FileSelectManager;
import picker.OnSelectSizeListener;

public class FilePickerActivity extends BaseActivity implements View.OnClickListener, OnSelectSizeListener {
    private Fragment commonFragment;
    private Fragment allFragment;
    private Button commonButton;
    private Button allButton;

    private TextView sizeText;
    private TextView confirmText;
    private boolean confirmed = false;

    /**
     * Hides whichever tab fragments already exist; a null one has not been added yet, so there is
     * nothing to hide.
     */
    private void detachFragments(FragmentTransaction ft) {
        if (commonFragment != null) {
            ft.hide(commonFragment);
        }
        if (allFragment != null) {
            ft.hide(allFragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        // Views are not looked up here; they stay null until onStorageGranted runs, so nothing may
        // touch them before that callback.
        setupActivity(this);
        canDownLoad();

    }

    private void bindClickListeners() {
        commonButton.setOnClickListener(this);
        allButton.setOnClickListener(this);

        confirmText.setOnClickListener(this);
    }

    private void findViews() {
        commonButton = findViewById(R.id.btn_common);
        allButton = findViewById(R.id.btn_all);

        sizeText = findViewById(R.id.tv_size);
        confirmText = findViewById(R.id.tv_confirm);
    }

    /**
     * Position 1 is the common tab and 2 is the all-files tab; any other value only hides both.
     * For example, the first switchTab(2) hides the common fragment and adds a new AllFileFragment
     * into fl_content. A later switchTab(1) just shows the existing common fragment again, so each
     * fragment keeps its state.
     */
    private void switchTab(int position) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        detachFragments(fragmentTransaction);

        switch (position) {
            case 1: {
                if (commonFragment == null) {
                    // The listener is set before commit, so it is already in place when the
                    // fragment is attached.
                    commonFragment = CommonFileFragment.newInstance();
                    ((CommonFileFragment) commonFragment).setOnSelectSizeListener(this);
                    fragmentTransaction.add(R.id.fl_content, commonFragment);
                } else {
                    fragmentTransaction.show(commonFragment);
                }
                break;
            }
            case 2: {
                if (allFragment == null) {
                    allFragment = AllFileFragment.newInstance();
                    ((AllFileFragment) allFragment).setOnSelectSizeListener(this);
                    fragmentTransaction.add(R.id.fl_content, allFragment);
                } else {
                    fragmentTransaction.show(allFragment);
                }
                break;
            }
        }

        fragmentTransaction.commit();
    }

    /**
     * Running byte total of the selection, changed only by adding the deltas that the fragments
     * report.
     */
    private long selectSize = 0;

    @Override
    public void onStorageGranted() {
        findViews();
        bindClickListeners();
        switchTab(1);

        super.onStorageGranted();
    }

    @Override
    public void onSelectSizeChanged(long size) {
        // size is a change, not a total. Picking a 2048-byte file and then a 1024-byte one gives
        // 3072, and a negative report would lower the total. The count reads selected/max straight
        // from FileSelectManager, for example (2/9).
        selectSize += size;
        sizeText.setText(getString(R.string.already_select, FileSizeFormat.format(selectSize)));
        confirmText.setText(getString(R.string.file_select_res, "(" + FileSelectManager.getInstance().selectedFiles.size() + "/" + FileSelectManager.getInstance().maxCount + ")"));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has started finishing the screen; clearing here means a cancelled pick
        // leaves no files for the caller.
        if (!confirmed) {
            FileSelectManager.getInstance().selectedFiles.clear();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_common) {
            switchTab(1);

            // The chosen tab gets the pressed background and white text; the other gets the normal
            // background and blue text.
            commonButton.setBackgroundResource(R.mipmap.no_read_pressed);
            commonButton.setTextColor(ContextCompat.getColor(this, R.color.white));
            allButton.setBackgroundResource(R.mipmap.already_read);
            allButton.setTextColor(ContextCompat.getColor(this, R.color.blue));
        } else if (id == R.id.btn_all) {
            switchTab(2);

            commonButton.setBackgroundResource(R.mipmap.no_read);
            commonButton.setTextColor(ContextCompat.getColor(this, R.color.blue));
            allButton.setBackgroundResource(R.mipmap.already_read_pressed);
            allButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if (id == R.id.tv_confirm) {
            // Set before finishing so onBackPressed keeps the shared selection; the result carries
            // no data, and the caller reads the files from FileSelectManager.
            confirmed = true;
            setResult(RESULT_OK);
            finish();
        }
    }


}
