/*
 * Turns a directory of locally stored landscapes into picker items tagged with a fixed group name.
 * loadFromFile loads the infos with LocalLandscapeHelper, registers them in the shared
 * LandscapeInfoCollection and converts them. Registration runs at once on the main thread but is
 * posted from any other thread, so it may finish after the items are returned.
 */
package yo.host.ui.landscape.repository;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.runtime.App;
import yo.host.ui.landscape.LandscapeItem;
import yo.lib.valdero.core.PhotoLandscapeHelper;
import yo.lib.system.gallery.LocalLandscapeHelper;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class LocalLandscapeRepository {
    private final String name;
    private PhotoLandscapeHelper valdeRo;

    public LocalLandscapeRepository(String name, Context context) {
        this.name = name;
        this.valdeRo = new PhotoLandscapeHelper(context);
    }

    public List<LandscapeItem> toViewItems(List<LandscapeInfo> infos) {
        List<LandscapeItem> result = new ArrayList<>(infos.size() + 1);
        for (int i = 0; i < infos.size(); i++) {
            LandscapeInfo info = infos.get(i);
            // Each item takes the repository name as its group and the landscape id as its title,
            // which lookups by id compare against.
            LandscapeItem item = new LandscapeItem(this.name, info.getId());
            item.info = infos.get(i);
            // The thumbnail is a file URL pointing to the helper's thumbnail file for this
            // landscape.
            item.thumbnailUrl = "file://" + this.valdeRo.getThumbnailFile(info).getAbsolutePath();
            item.subtitle = info.getManifest().getName();
            result.add(item);
        }
        return result;
    }

    public void cacheLandscapeInfos(List<LandscapeInfo> infos) {
        LandscapeInfoRegistrationTask task = new LandscapeInfoRegistrationTask(this, infos);
        if (isMainThread()) {
            task.run();
        } else {
            App.getInstance().getHandler().post(task);
        }
    }

    private static boolean isMainThread() {
        // Compares the current thread with the thread held by the app's main thread controller.
        return App.getInstance().mainThreadController.getThread() == Thread.currentThread();
    }

    public List<LandscapeItem> loadFromFile(File file) {
        LocalLandscapeHelper helper = new LocalLandscapeHelper();
        List<LandscapeInfo> infos = helper.load(file);
        cacheLandscapeInfos(infos);
        return toViewItems(infos);
    }
}
