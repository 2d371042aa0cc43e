/*
 * Shows the tracks of one folder. onCreate reads the title from the launch extras, sets up the
 * toolbar and hands a XimaListPresenter the folderItemList URL built from the folder_mId extra.
 * The presenter is created after the layout is set, so initViews can find its views. onPlayerState
 * and onResume then keep the presenter's selected row on the track that musicService reports as
 * playing.
 */
package app.sheet;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommenCallBackBean;
import com.example.threelibrary.util.TrStatic;

import app.player.XimaListPresenter;

import log.Logger;

public class FolderDetailActivity extends BaseActivity {

    private String folderTitle;
    private String defaultName = "wuqu";
    /**
     * Built in onCreate. onPlayerState and onResume both use it to move the selection.
     */
    public XimaListPresenter listTask;

    @Override
    public void onPlayerState(Context context, int id_playerUI) {
        // The row of the track being played is selected (the argument is the play state, not a row).
        listTask.selectItem(musicService.getPlayingIndex());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before any content is added, so it comes before
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Removing Title Bar

        setContentView(R.layout.activity_mp3_xima);
        setupWithCover(this, true);
        // Without extras or a title, the toolbar keeps the title from the layout.
        if (extras != null) {
            folderTitle = extras.getString("title");
        }
        Toolbar Toolbar = this.findViewById(R.id.toolbar);
        if (folderTitle != null) {
            Toolbar.setTitle(folderTitle);
        }

        Toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FolderDetailActivity.this.finish();
            }
        });

        // The folder id from the launch extras goes into the query as is. notifyCallBack is empty,
        // so the presenter's callback results are ignored here.
        listTask = new XimaListPresenter(musicService, activity, defaultName, 4, "", TrStatic.apiUrl + "/folderItemList?folder_mId=" + getStringExtraValue("folder_mId")) {
            @Override
            protected void notifyCallBack(CommenCallBackBean t) {

            }
        };

        listTask.initViews();

    }

    @Override
    protected void onDestroy() {
        Logger.log("子类销毁");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // musicService may not be bound yet when the activity resumes. The null check skips the
        // selection then, and any exception from the presenter is swallowed so super.onResume
        // still runs.
        try {
            if (musicService != null) {
                listTask.selectItem(musicService.getPlayingIndex());
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

}
