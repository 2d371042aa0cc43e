package grow;

import com.example.threelibrary.model.GrowPhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The one shared list of picked photos waiting for upload, with each photo's upload state. The
 * publish screens clear it and fill it on submit.
 */
public class GrowPhotoManager {
    private static final GrowPhotoManager INSTANCE = new GrowPhotoManager();
    private final List<GrowPhotoBean> photoList = new ArrayList<>();

    public static GrowPhotoManager getInstance() {
        return INSTANCE;
    }

    public List<GrowPhotoBean> getPhotoList() {
        return photoList;
    }

    /** The same list under the name AddPhotoActivity uses. */
    public List<GrowPhotoBean> getPhotos() {
        return photoList;
    }
}
