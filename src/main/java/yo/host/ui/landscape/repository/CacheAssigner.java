/*
 * Replaces the repository's items map with a prebuilt map when run, so posting it to a handler
 * performs the swap on that handler's thread.
 */
package yo.host.ui.landscape.repository;

import java.util.Map;

class CacheAssigner implements Runnable {
    final UserLandscapeRepository repository;
    final Map map;

    CacheAssigner(UserLandscapeRepository repository, Map map) {
        this.repository = repository;
        this.map = map;
    }

    @Override
    public void run() {
        repository.items = map;
    }
}
