package olddown;

import java.io.File;

/** A song that an earlier version of the app downloaded: its file, shown by the file's name. */
public class OldDownItem {
    private final File file;

    public OldDownItem(File file) {
        this.file = file;
    }

    public String getTitle() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public long getSize() {
        return file.length();
    }
}
