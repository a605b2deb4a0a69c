/*
 * Per-element action for ListUtils iteration that marks each landscape item busy and ready and
 * stores it in a shared map keyed by its title; a later item with the same title replaces an
 * earlier one.
 */
package yo.host.ui.landscape.repository;

import java.util.Map;

import app.collections.ListUtils;

import yo.host.ui.landscape.LandscapeItem;

class PutItemAction extends ListUtils.ItemAction<LandscapeItem> {
    final UserLandscapeRepository repository;
    final Map map;

    PutItemAction(UserLandscapeRepository repository, Map map) {
        this.repository = repository;
        this.map = map;
    }

    @Override
    public void run() {
        LandscapeItem item = (LandscapeItem) this.item;
        item.busy = true;
        item.ready = true;
        map.put(item.title, item);
    }
}
