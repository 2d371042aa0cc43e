package olddown;

import android.app.Activity;

import com.example.threelibrary.AppConfig;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.util.TrStatic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the songs an earlier version of the app left in the music download folder: the .mp3 files
 * there that no row of the download table (DownFile) names as its path.
 */
public class OldDownLoader {
    public OldDownLoader(Activity activity) {
    }

    public List<OldDownItem> loadList() {
        List<OldDownItem> items = new ArrayList<>();
        File[] files = new File(TrStatic.downMp3Dir).listFiles();
        if (files == null) {
            return items;
        }
        Set<String> known = new HashSet<>();
        try {
            List<DownFile> rows = AppConfig.db.selector(DownFile.class).findAll();
            if (rows != null) {
                for (DownFile row : rows) {
                    known.add(new File(String.valueOf(row.getPath())).getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase().endsWith(".mp3") && !known.contains(f.getAbsolutePath())) {
                items.add(new OldDownItem(f));
            }
        }
        return items;
    }
}
