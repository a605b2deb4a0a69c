/*
 * Holds the multi-selection state of the landscape organizer and turns selection changes and
 * action-bar commands into LiveData events. The owner injects the shared LiveData objects,
 * landscape map, settings and CreateLandscapeController through setters before any selection call,
 * since the methods use them without null checks. selectedItems, together with each item's loaded
 * flag, is the selection; changes emit a LandscapeEntry on selectionEvents and republish
 * actionState. Delete runs through DeleteLandscapesTask, which reads and updates the
 * package-visible fields. Edit and properties go to CreateLandscapeController, and share builds a
 * send request on commandEvent.
 */
package yo.host.ui.landscape.controller;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import app.runtime.App;
import app.collections.ListUtils;
import app.locale.RsLocale;
import app.task.composite.ResultTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rs.lib.util.GeneralUtils;

import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.LandscapeOrganizerParams;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.SingleEventLiveData;
import yo.host.ui.landscape.viewmodel.data2.DialogOptions;
import yo.host.ui.landscape.viewmodel.data2.ImportRequest;
import yo.host.ui.landscape.viewmodel.data2.ToggleOption;
import yo.host.ui.landscape.viewmodel.data2.ToggleState;
import yo.host.ui.landscape.viewmodel.data.LandscapeEntry;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

public class ActionModeController {

    /**
     * Shared busy indicator. Delete and share switch it on; it goes off when the delete task
     * finishes or an activity result arrives.
     */
    MutableLiveData<ToggleOption> progressState;
    /**
     * Categories keyed by an item's id. The delete and deselect helpers look up an item's category
     * here to find its position, so every selected item's id must be a key.
     */
    Map<String, LandscapeCategory> landscapes;
    private MutableLiveData<DialogOptions> deleteDialogEvent;
    private CreateLandscapeController createController;
    private MutableLiveData<ToggleState> actionState;
    private MutableLiveData<ImportRequest> commandEvent;
    /**
     * Current selection in click order. selectSingleItem, toggleItem and deselectAll keep each
     * item's loaded flag in step with its membership here.
     */
    List<LandscapeItem> selectedItems = new ArrayList<>();
    /**
     * Non-null only while a delete is pending; cleared by the task's doFinish or by
     * cancelDeleteTask.
     */
    ResultTask<List<LandscapeItem>> deleteTask;
    LandscapeOrganizerParams landscapeSettings;
    /**
     * Single-event LiveData that DeleteLandscapesTask fires when the removed landscape was the
     * selected one.
     */
    MutableLiveData<LandscapeName> landscapeChanges = new SingleEventLiveData<>();
    MutableLiveData<LandscapeEntry> selectionEvents;
    Context context;

    public ActionModeController() {
        this.context = App.getInstance().getContext();
    }

    /**
     * Replaces any selection with this one item and publishes the action-button state for a
     * one-item selection. It then reports the item's row as locked, passing index on unchanged.
     */
    public void selectSingleItem(int index, LandscapeItem item) {
        this.selectedItems.clear();
        item.loaded = true;
        this.selectedItems.add(item);

        ToggleState toggleState = new ToggleState(true);
        this.updateActionButtons(toggleState);
        this.actionState.setValue(toggleState);
        LandscapeEntry entry = new LandscapeEntry();
        entry.title = item.id;
        entry.index = index;
        entry.locked = true;
        this.selectionEvents.setValue(entry);
    }

    /**
     * Turns progress on before starting the task. Calling again while a delete is still pending
     * fails the assertion, so the previous task must finish or be cancelled first.
     */
    public void startDeleteTask() {
        this.progressState.setValue(ToggleOption.ON);
        GeneralUtils.assertTrue(this.deleteTask == null, "myDeleteTask NOT null!");
        this.deleteTask = new DeleteLandscapesTask(this);
        this.deleteTask.start();
    }

    public void setProgressState(MutableLiveData<ToggleOption> progressState) {
        this.progressState = progressState;
    }

    /**
     * Needs at least one selected item. With exactly one, the title names it by subtitle; with two
     * or more, the plural title is used. An empty selection makes get(0) throw.
     */
    public void showDeleteDialog() {

        String title;
        if (this.selectedItems.size() <= 1) {
            title = RsLocale.format("Delete landscape \"{0}\"?", this.selectedItems.get(0).subtitle);
        } else {
            title = RsLocale.translate("Delete landscapes?");
        }
        DialogOptions options = new DialogOptions(true);
        options.title = title;
        this.deleteDialogEvent.setValue(options);
    }

    /**
     * Acts on the first selected item only, then publishes the inactive ToggleState.
     */
    public void editSelectedLandscape() {
        LandscapeItem item = this.selectedItems.get(0);
        this.createController.editLandscape(item);
        this.resetActionState();
    }

    public void viewSelectedLandscape() {
        LandscapeItem item = this.selectedItems.get(0);
        this.createController.openLandscape(item);
        this.resetActionState();
    }

    public void shareSelectedLandscape() {

        this.progressState.setValue(new ToggleOption(true));
        LandscapeItem item = this.selectedItems.get(0);
        LandscapeInfo info = item.info;
        ArrayList<File> files = new ArrayList<>();
        files.add(new File(info.getLocalPath()));
        ImportRequest request = new ImportRequest();
        request.index = LandscapeOrganizerViewModel.ACTION_SHARE;
        Bundle bundle = new Bundle();
        ArrayList<Uri> uriList = new ArrayList<>();
        Iterator<File> i = files.iterator();

        while (i.hasNext()) {
            File file = i.next();
            Uri uri;
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(this.context, "yo.app.fileprovider", file);
            }

            uriList.add(uri);
        }

        bundle.putParcelableArrayList(Intent.EXTRA_STREAM, uriList);
        request.extras = bundle;
        this.commandEvent.setValue(request);
    }

    /**
     * Clears the task's onFinishSignal and drops the reference, which lets startDeleteTask pass
     * its assertion again. Does nothing when no delete is pending.
     */
    public void cancelDeleteTask() {
        if (this.deleteTask != null) {
            this.deleteTask.onFinishSignal.clear();
            this.deleteTask = null;
        }
    }

    public void setDeleteDialogEvent(MutableLiveData<DialogOptions> deleteDialogEvent) {
        this.deleteDialogEvent = deleteDialogEvent;
    }

    /**
     * Each item is unmarked and its row reported before the list is emptied, because
     * ItemDeselectTask reads the items. The inactive ToggleState is published last.
     */
    public void deselectAll() {
        ListUtils.forEach(selectedItems, new ItemDeselectTask(this));
        this.selectedItems.clear();
        this.actionState.setValue(new ToggleState(false));
    }

    public void setSelectionEvents(MutableLiveData<LandscapeEntry> selectionEvents) {
        this.selectionEvents = selectionEvents;
    }

    public LiveData<LandscapeName> getLandscapeChanges() {
        return this.landscapeChanges;
    }

    public void setCommandEvent(MutableLiveData<ImportRequest> commandEvent) {
        this.commandEvent = commandEvent;
    }

    /**
     * Flips the item's loaded flag and adds or removes the item to match. While something stays
     * selected, the current actionState value is recomputed in place and republished, so it must
     * already be non-null. The row event goes out before the final emptiness check. For example,
     * toggling the only selected item removes it, skips the recompute, emits the row event, then
     * publishes ToggleState(false).
     */
    public void toggleItem(int index, LandscapeItem item) {
        boolean state = !item.loaded;
        item.loaded = state;
        if (state) {
            this.selectedItems.add(item);
        } else  {
            this.selectedItems.remove(item);
        }

        if (!this.selectedItems.isEmpty()) {
            ToggleState value = this.actionState.getValue();
            this.updateActionButtons(value);
            this.actionState.setValue(value);
        }

        LandscapeEntry eventItem = new LandscapeEntry();
        eventItem.title = item.id;
        eventItem.index = index;
        eventItem.locked = true;
        this.selectionEvents.setValue(eventItem);

        if (this.selectedItems.isEmpty()) {
            this.actionState.setValue(new ToggleState(false));
        }
    }

    public void setActionState(MutableLiveData<ToggleState> actionState) {
        this.actionState = actionState;
    }

    public void setLandscapes(Map<String, LandscapeCategory> landscapes) {
        this.landscapes = landscapes;
    }

    /**
     * Ends the share flow regardless of request code or data: progress goes off and the action
     * state is reset.
     */
    public void onActivityResultReceived(int requestCode, Intent data) {
        this.progressState.setValue(new ToggleOption(false));
        this.actionState.setValue(new ToggleState(false));
    }

    public void setCreateController(CreateLandscapeController controller) {
        this.createController = controller;
    }

    public void setLandscapeSettings(LandscapeOrganizerParams settings) {
        this.landscapeSettings = settings;
    }

    /**
     * Package-visible so DeleteLandscapesTask can end the action state after a delete.
     */
    final void resetActionState() {
        this.actionState.setValue(new ToggleState(false));
    }

    /**
     * Sets all three flags true for exactly one selected item and false otherwise. visible (edit)
     * and selected (properties) are then forced off unless some selected item's id is "user". For
     * example, one item from another category leaves only expanded (share) true, and two user
     * items give all false.
     */
    private void updateActionButtons(ToggleState state) {

        LandscapeItem userItem = ListUtils.find(selectedItems, new UserLandscapeFilter(this));

        boolean userLandscapeOnly = userItem != null;

        if (this.selectedItems.size() == 1) {
            state.visible = true;
            state.selected = true;
            state.expanded = true;
        } else {
            state.visible = false;
            state.selected = false;
            state.expanded = false;
        }

        if (!userLandscapeOnly) {
            state.visible = false;
            state.selected = false;
        }
    }
}
