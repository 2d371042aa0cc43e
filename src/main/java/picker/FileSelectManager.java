package picker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The files picked in the file picker, shared by its tabs and read by the screen that opened it. */
public class FileSelectManager {
    private static final FileSelectManager INSTANCE = new FileSelectManager();
    public final List<File> selectedFiles = new ArrayList<>();
    /** How many files may be picked at most. */
    public int maxCount = 9;

    public static FileSelectManager getInstance() {
        return INSTANCE;
    }
}
