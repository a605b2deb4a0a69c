/*
 * Receives a generated thumbnail file for one local landscape and, unless the loader was disposed,
 * removes its pending task entry, records the file path in cachedUrls so a later cache clear
 * invalidates it, and fires a ThumbChangedEvent so the list can rebind that index.
 */
package yo.host.ui.landscape.thumbs;

import java.io.File;

import app.runtime.AppLog;

import yo.host.ui.landscape.LandscapeItem;
import yo.lib.system.gallery.LandscapeThumbLoadTask;

class ThumbReadyListener implements LandscapeThumbLoadTask.OnThumbResultListener {
    final LandscapeThumbnailLoader loader;
    final String path;
    final int index;
    final LandscapeItem item;

    ThumbReadyListener(LandscapeThumbnailLoader loader, String path, int index, LandscapeItem item) {
        this.loader = loader;
        this.path = path;
        this.index = index;
        this.item = item;
    }

    @Override
    public void onThumbFileReady(File file) {
        AppLog.recordCrash("LandscapeThumbnailLoader", "onThumbFileReady: %s", file);
        // After dispose the pending entry stays, so the disposed loader keeps skipping Picasso for
        // this path.
        if (loader.disposed) {
            return;
        }
        loader.pendingTasks.remove(this.path);

        loader.cachedUrls.add(file.getAbsolutePath());
        loader.changeEvents.dispatch(new LandscapeThumbnailLoader.ThumbChangedEvent(this.index, this.item));
    }
}
