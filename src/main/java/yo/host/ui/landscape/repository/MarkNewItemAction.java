/*
 * Per-item action for ListUtils.forEachIndexed that sets each imported item's ready flag to true
 * before ImportedLandscapeRepository returns the list.
 */
package yo.host.ui.landscape.repository;

import app.collections.ListUtils;

import yo.host.ui.landscape.LandscapeItem;

class MarkNewItemAction extends ListUtils.ItemAction<LandscapeItem> {
    final ImportedLandscapeRepository repository;

    MarkNewItemAction(ImportedLandscapeRepository importedLandscapeRepository) {
        this.repository = importedLandscapeRepository;
    }

    @Override
    public void run() {
        ((LandscapeItem) getItem()).ready = true;
    }
}
