/*
 * Hands a map of items to OptionsLoader.updateLandscapeReferences when run, letting a worker
 * thread post that update to a handler instead of calling it directly.
 */
package yo.host.ui.landscape.repository;

import java.util.Map;

import yo.host.startup.OptionsLoader;

class ItemsReadyNotifier implements Runnable {
    final UserLandscapeRepository repository;
    final OptionsLoader optionsLoader;
    final Map items;

    ItemsReadyNotifier(UserLandscapeRepository repository, OptionsLoader optionsLoader, Map items) {
        this.repository = repository;
        this.optionsLoader = optionsLoader;
        this.items = items;
    }

    @Override
    public void run() {
        optionsLoader.updateLandscapeReferences(items);
    }
}
