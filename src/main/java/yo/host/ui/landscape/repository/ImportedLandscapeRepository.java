/*
 * Loads the imported landscapes kept in one storage directory of the photo landscape helper,
 * through a LocalLandscapeRepository that tags each item with the group name recent.
 */
package yo.host.ui.landscape.repository;

import android.content.Context;
import android.support.annotation.WorkerThread;

import java.io.File;
import java.util.List;

import app.runtime.AppLog;
import app.collections.ListUtils;
import yo.host.ui.landscape.LandscapeItem;
import yo.lib.valdero.core.PhotoLandscapeHelper;

public class ImportedLandscapeRepository {
    private PhotoLandscapeHelper valdeRo;
    private LocalLandscapeRepository loader;

    public ImportedLandscapeRepository(Context context) {
        this.valdeRo = new PhotoLandscapeHelper(context);
        this.loader = new LocalLandscapeRepository("recent", context);
    }

    /**
     * Marked for worker threads because loadFromFile reads the directory from storage.
     */
    @WorkerThread
    public List<LandscapeItem> loadItems() {
        long start = System.currentTimeMillis();
        File dir = new File(this.valdeRo.getStorageDirectory(4));
        List<LandscapeItem> items = this.loader.loadFromFile(dir);
        // Every loaded item is marked ready before the list goes back to CategoryReloadTask
        // through loadCategoryItems.
        ListUtils.forEachIndexed(items, new MarkNewItemAction(this));
        // Logs the item count and the elapsed milliseconds.
        AppLog.recordCrash("ImportedLandscapeRepository", "loadInfoAndViewItems: finished with %d items in %d ms", items.size(), System.currentTimeMillis() - start);
        return items;
    }
}
