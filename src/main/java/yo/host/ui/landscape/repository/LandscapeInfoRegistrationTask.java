/*
 * Adds landscape infos to the shared LandscapeInfoCollection and skips any id already present, so
 * an existing entry is kept over a new one. LocalLandscapeRepository runs it on the main thread,
 * posting it there when called from another thread.
 */
package yo.host.ui.landscape.repository;

import java.util.List;

import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

class LandscapeInfoRegistrationTask implements Runnable {
    final List infos;
    final LocalLandscapeRepository repository;

    LandscapeInfoRegistrationTask(LocalLandscapeRepository localLandscapeRepository, List list) {
        this.repository = localLandscapeRepository;
        this.infos = list;
    }

    @Override
    public void run() {
        LandscapeInfoCollection infoCollection = LandscapeInfoCollection.geti();
        int n = this.infos.size();
        for (int i = 0; i < n; i++) {
            LandscapeInfo info = (LandscapeInfo) this.infos.get(i);
            if (infoCollection.get(info.getId()) == null) {
                infoCollection.put(info);
            }
        }
    }
}
