/*
 * Unmarks one selected landscape item and reports its row; ActionModeController.deselectAll runs
 * it over every selected item.
 */
package yo.host.ui.landscape.controller;

import app.collections.ListUtils;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.viewmodel.data.LandscapeEntry;

class ItemDeselectTask extends ListUtils.ItemAction<LandscapeItem> {

    final ActionModeController controller;

    ItemDeselectTask(ActionModeController controller) {
        this.controller = controller;
    }

    /**
     * Finds the item's position through its category, looked up by the item's id; the category
     * must exist in the controller's landscapes map, or this throws.
     */
    @Override
    public void run() {
        this.item.loaded = false;
        LandscapeCategory category = this.controller.landscapes.get(this.item.id);
        LandscapeEntry entry = new LandscapeEntry();
        entry.title = this.item.id;
        entry.index = category.items.indexOf(this.item);
        entry.locked = true;
        this.controller.selectionEvents.setValue(entry);
    }

}
