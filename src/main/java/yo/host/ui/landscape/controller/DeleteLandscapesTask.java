/*
 * Deletes the selected landscape files and then applies the outcome to the controller's shared
 * state. doRun splits the controller's selectedItems into deleted and failed lists. doFinish
 * unmarks each item and reports failed rows as locked and deleted rows as hidden, removing deleted
 * items from their categories. If the selected landscape was deleted it announces a change, and it
 * finally resets the action state and frees the controller's deleteTask slot.
 */
package yo.host.ui.landscape.controller;

import app.runtime.AppLog;
import app.task.composite.ResultTask;
import app.task.composite.TaskEvent;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.viewmodel.data2.ToggleOption;
import yo.host.ui.landscape.viewmodel.data.LandscapeEntry;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;
import yo.lib.valdero.core.PhotoLandscapeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DeleteLandscapesTask extends ResultTask<List<LandscapeItem>> {

    final ActionModeController controller;
    /**
     * Set by doRun and read by doFinish, so doRun must have run first.
     */
    private List<LandscapeItem> deletedItems;
    private List<LandscapeItem> failedItems;

    DeleteLandscapesTask(ActionModeController controller) {
        this.controller = controller;
    }

    @Override
    protected void doFinish(TaskEvent e) {
        this.controller.progressState.setValue(ToggleOption.OFF);

        int i;
        LandscapeCategory category;

        for (i = 0; i < this.failedItems.size(); ++i) {
            LandscapeItem item = this.failedItems.get(i);
            item.loaded = false;
            category = this.controller.landscapes.get(item.id);
            LandscapeEntry entry = new LandscapeEntry();
            entry.title = item.id;
            entry.index = category.items.indexOf(item);
            entry.locked = true;
            this.controller.selectionEvents.setValue(entry);
        }

        // The index is taken before remove, because indexOf on an already removed item gives -1.
        // If the deleted landscape is the selected one, its category's loading flag is cleared and
        // landscapeChanges gets the category's groupId marked edited.
        for (i = 0; i < this.deletedItems.size(); ++i) {
            LandscapeItem item = this.deletedItems.get(i);
            category = this.controller.landscapes.get(item.id);
            item.loaded = false;
            LandscapeEntry entry = new LandscapeEntry();
            entry.title = item.id;
            entry.index = category.items.indexOf(item);
            entry.hidden = true;
            category.items.remove(item);
            this.controller.selectionEvents.setValue(entry);
            if (item.title.equals(this.controller.landscapeSettings.selectedLandscapeId)) {
                category.loading = false;
                LandscapeName actionEvent = new LandscapeName(category.groupId);
                actionEvent.edited = true;
                this.controller.landscapeChanges.setValue(actionEvent);
            }
        }

        // Clearing deleteTask last lets startDeleteTask begin a new delete.
        this.controller.resetActionState();
        this.controller.deleteTask = null;
    }

    /**
     * Reads the controller's selectedItems directly, not a copy. An item with no local path, or
     * whose file cannot be deleted, counts as failed. Otherwise its preview file, named after the
     * landscape file plus ".thumb_new2", is also deleted and that result is ignored. Example: with
     * two items, the first deleted and the second with a null path, deletedItems is [first] and
     * failedItems is [second].
     */
    @Override
    protected void doRun() {
        AppLog.debugFormat("ActionModeController", "doRun: delete %d items", this.controller.selectedItems.size());
        PhotoLandscapeHelper helper = new PhotoLandscapeHelper(this.controller.context);
        String previewDirectory = helper.getStorageDirectory(3);
        ArrayList<LandscapeItem> deletedItems = new ArrayList<>(this.controller.selectedItems.size());
        ArrayList<LandscapeItem> failedItems = new ArrayList<>();
        Iterator<LandscapeItem> i = this.controller.selectedItems.iterator();

        while (i.hasNext()) {
            LandscapeItem item = i.next();
            String localPath = item.info.getLocalPath();

            if (localPath == null) {
                failedItems.add(item);
            } else {
                File file = new File(localPath);
                if (!file.delete()) {
                    failedItems.add(item);
                } else {
                    deletedItems.add(item);
                    file = new File(previewDirectory, file.getName() + ".thumb_new2");
                    file.delete();
                }
            }
        }

        this.deletedItems = deletedItems;
        this.failedItems = failedItems;
    }

}
