/*
 * Loads the user's own landscapes from storage on a worker thread and keeps a title-keyed map of
 * them for main-thread lookup. loadInfoAndViewItems first runs a legacy file migration when legacy
 * files exist and posts an ItemsReadyNotifier with the migrated paths. It then reads items from
 * the user storage directory, marks them through PutItemAction into a new map and posts a
 * CacheAssigner that swaps that map in on the handler's thread. getItem reads the map and finds
 * nothing until that swap has run.
 */
package yo.host.ui.landscape.repository;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import app.runtime.App;
import app.runtime.AppLog;
import app.collections.ListUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.startup.OptionsLoader;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.LandscapeMigrationHelper;
import yo.lib.valdero.core.PhotoLandscapeHelper;

public class UserLandscapeRepository {
    private Context appContext;
    private PhotoLandscapeHelper valdeRo;
    private LocalLandscapeRepository userStorage;
    /**
     * Keyed by item title; replaced as a whole by the CacheAssigner posted to the handler.
     */
    Map<String, LandscapeItem> items = new HashMap<>();

    private Handler handler;

    public UserLandscapeRepository(Context context) {
        // Migration uses the application context, while the context passed in builds the photo
        // helper and the storage.
        appContext = App.getInstance().getContext();
        handler = App.getInstance().getHandler();

        valdeRo = new PhotoLandscapeHelper(context);
        userStorage = new LocalLandscapeRepository("user", context);
    }

    @WorkerThread
    public List<LandscapeItem> loadInfoAndViewItems() {
        long t = System.currentTimeMillis();
        LandscapeMigrationHelper migration = new LandscapeMigrationHelper();
        if (migration.hasLegacyFiles()) {
            boolean ok = migration.migrate(appContext);
            AppLog.recordCrash("UserLandscapeRepository", "loadInfoAndViewItems: finished ok=%b", ok);
            OptionsLoader optionsLoader = AppHost.getInstance().getModel().getOptionsLoader();
            Map migratedPaths = migration.getMigratedPaths();
            // The landscape reference update is posted only when the migration reported moved
            // paths.
            if (!migratedPaths.isEmpty()) {
                handler.post(new ItemsReadyNotifier(this, optionsLoader, migratedPaths));
            }
        }

        File userDir = new File(valdeRo.getStorageDirectory(1));
        List<LandscapeItem> items = userStorage.loadFromFile(userDir);
        Map<String, LandscapeItem> map = new HashMap<>();

        // The map is built off the main thread and handed over whole through the posted
        // CacheAssigner.
        ListUtils.forEachIndexed(items, new PutItemAction(this, map));
        handler.post(new CacheAssigner(this, map));

        AppLog.recordCrash("UserLandscapeRepository", "loadInfoAndViewItems: finished with %d items in %d ms",
                items.size(), System.currentTimeMillis() - t);

        // The list is returned at once, while the map lookup becomes available only after the
        // posted swap runs.
        return items;
    }

    /**
     * Main thread only; looks up by title because PutItemAction keys the map by title, and returns
     * null for unknown titles or before loading.
     */
    @UiThread
    public LandscapeItem getItem(String id) {
        GeneralUtils.assertMainThread();
        return items.get(id);
    }
}
