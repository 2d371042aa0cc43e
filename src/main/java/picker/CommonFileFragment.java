/*
 * Lists picker files, letting a tap pick or unpick one. load walks each folder in FOLDERS a few
 * levels deep and keeps the files whose extension is in KINDS. It then sorts them by last-modified
 * time, newest first, and refreshes the adapter. A tap adds the file to or removes it from the
 * shared FileSelectManager list, refusing to add past maxCount. It reports the signed change in
 * bytes to the listener. AllFileFragment reuses the list, adapter and row drawing but overrides
 * load and onFileClick.
 */
package picker;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.threelibrary.util.FileSizeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The file picker's "common" tab: documents, pictures, audio, video and archives found in the
 * storage's usual folders, newest first. A tap picks or unpicks a file (FileSelectManager) and
 * reports the change in bytes to the listener.
 */
public class CommonFileFragment extends Fragment {
    static final String[] FOLDERS = {Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_DOCUMENTS,
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_MUSIC,
            Environment.DIRECTORY_MOVIES};
    /**
     * Lowercase only; each file's extension is lowercased before it is compared with this list.
     */
    static final List<String> KINDS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
            "txt", "jpg", "jpeg", "png", "gif", "mp3", "wav", "mp4", "zip", "rar");
    /**
     * The adapter's backing list; load and subclass overrides clear it, refill it and then notify
     * the adapter.
     */
    protected final List<File> files = new ArrayList<>();
    protected ArrayAdapter<File> adapter;
    private OnSelectSizeListener listener;

    public static CommonFileFragment newInstance() {
        return new CommonFileFragment();
    }

    public void setOnSelectSizeListener(OnSelectSizeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<File>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass sets the row text from the File's toString; the next lines
                // replace it with "name/" for a folder or the name plus its formatted size for a
                // file.
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                row.setText(file.isDirectory() ? file.getName() + "/" : file.getName() + "  " + FileSizeFormat.format(file.length()));
                // The checkmark comes from the shared selection, so a file picked in one tab shows
                // as checked in the other; contains compares Files by path.
                row.setChecked(FileSelectManager.getInstance().selectedFiles.contains(file));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onFileClick(files.get(position)));
        // load runs only after the adapter exists, because it ends by notifying it.
        load();
        return list;
    }

    /** Fills the list. */
    protected void load() {
        files.clear();
        for (String folder : FOLDERS) {
            // A depth of 3 lists files in the folder and in two levels of subfolders: Download/x,
            // Download/a/x and Download/a/b/x are found, Download/a/b/c/x is not.
            collect(Environment.getExternalStoragePublicDirectory(folder), 3);
        }
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        adapter.notifyDataSetChanged();
    }

    private void collect(File dir, int depth) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which is then skipped.
        if (children == null || depth == 0) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                collect(f, depth - 1);
            } else if (KINDS.contains(f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT))) {
                files.add(f);
            }
        }
    }

    protected void onFileClick(File file) {
        FileSelectManager manager = FileSelectManager.getInstance();
        long change;
        // A file that is already picked is unpicked: for a 2 MB file the change is -2097152.
        if (manager.selectedFiles.remove(file)) {
            change = -file.length();
        } else if (manager.selectedFiles.size() >= manager.maxCount) {
            Toast.makeText(getContext(), "最多选择" + manager.maxCount + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            manager.selectedFiles.add(file);
            change = file.length();
        }
        // Redraws the rows so the checkmarks follow the shared selection.
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectSizeChanged(change);
        }
    }
}
