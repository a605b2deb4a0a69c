/*
 * Deletes a caller-supplied list of local landscape files on a background thread, together with
 * each file's cached thumbnail. Callers set the list with setItems before the loader starts.
 * onStartLoading forces a fresh run every time, and loadInBackground returns null because only the
 * deletion matters.
 */
package yo.lib.system.gallery;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.List;

import yo.lib.valdero.core.PhotoLandscapeHelper;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class DeleteLandscapesLoader extends AsyncTaskLoader<Object> {
    private List<LandscapeInfo> myItems;

    public DeleteLandscapesLoader(Context context) {
        super(context);
    }

    public List<LandscapeInfo> getItems() {
        return myItems;
    }

    public Object loadInBackground() {
        String thumbDir = new PhotoLandscapeHelper(getContext()).getStorageDirectory(3);
        // The loop reads myItems directly, so setItems must have been called first.
        for (LandscapeInfo item : this.myItems) {
            File file = new File(item.getLocalPath());
            file.delete();
            // The thumbnail name matches the one LandscapeThumbnailHelper.createThumbnail builds:
            // the landscape file name plus ".thumb_new2", placed in the directory from
            // getStorageDirectory(3).
            new File(thumbDir, file.getName() + ".thumb_new2").delete();
        }
        return null;
    }

    protected void onStartLoading() {
        forceLoad();
    }

    public void setItems(List<LandscapeInfo> list) {
        this.myItems = list;
    }
}
