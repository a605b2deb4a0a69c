/*
 * Loads the landscape list for landscapeDir on a background thread by delegating to
 * LocalLandscapeHelper, which returns the items newest first. Callers must set landscapeDir before
 * the loader starts. onStartLoading forces a new scan every time instead of reusing an earlier
 * result.
 */
package yo.lib.system.gallery;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.io.File;
import java.util.List;

import app.valdero.util.EraserLog;

import yo.lib.valdero.core.PhotoLandscapeHelper;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class LocalLandscapeInfoLoader extends AsyncTaskLoader<List<LandscapeInfo>> {
    private static final String LOG_TAG = "LandscapeGalleryItemLoader";
    public File landscapeDir;

    private class FileWrapper {
        public File file;
        public long lastModifiedDate;

        private FileWrapper() {
        }
    }

    public LocalLandscapeInfoLoader(Context context) {
        super(context);
    }

    private List<LandscapeInfo> loadItems(File dir, boolean includeDamaged) {
        return new LocalLandscapeHelper().load(dir);
    }

    protected void onStartLoading() {
        forceLoad();
    }

    public List<LandscapeInfo> loadInBackground() {
        EraserLog.logInfo(LOG_TAG, "loadInBackground");
        new PhotoLandscapeHelper(getContext());
        // A missing or unreadable directory gives an empty list rather than null, so the size is
        // logged as 0.
        List<LandscapeInfo> items = loadItems(this.landscapeDir, false);
        EraserLog.logInfo(LOG_TAG, "loadInBackground: finished %d items", items.size());
        return items;
    }
}
