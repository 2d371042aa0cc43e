package picker;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * The file picker's "all" tab: the storage's folders and files, folders first. A tap on a folder
 * opens it, on ".." goes back up; a tap on a file picks or unpicks it, as in the common tab.
 */
public class AllFileFragment extends CommonFileFragment {
    /** The storage's root: the folder that holds Download, Pictures, DCIM... */
    static final File ROOT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile();
    private File dir = ROOT;

    public static AllFileFragment newInstance() {
        return new AllFileFragment();
    }

    @Override
    protected void load() {
        files.clear();
        if (!dir.equals(ROOT)) {
            files.add(new File(dir, ".."));
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            files.addAll(Arrays.asList(children));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFileClick(File file) {
        if (file.getName().equals("..")) {
            dir = dir.getParentFile();
            load();
        } else if (file.isDirectory()) {
            dir = file;
            load();
        } else {
            super.onFileClick(file);
        }
    }
}
