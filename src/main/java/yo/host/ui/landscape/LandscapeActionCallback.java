/*
 * Connects the contextual action bar for selected landscapes to the organizer's view model.
 * Creating the mode inflates the action menu and hands the mode to the fragment. Preparing it
 * shows or hides edit, properties and share from the three flags of the ToggleState given at
 * construction. Each menu click is logged and forwarded to a view-model method, and ending the
 * mode clears the selection through the view model.
 */
package yo.host.ui.landscape;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.runtime.AppLog;

import yo.app.R;
import yo.host.ui.landscape.viewmodel.data2.ToggleState;

class LandscapeActionCallback implements ActionMode.Callback {

    final ToggleState selection;
    final LandscapeOrganizerFragment controller;

    LandscapeActionCallback(LandscapeOrganizerFragment controller, ToggleState selection) {
        this.controller = controller;
        this.selection = selection;
    }

    /**
     * Only delete reports the click as handled by returning true; share, edit, properties and
     * unknown ids all fall through to false after their action runs.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            AppLog.info("LandscapeOrganizerFragment", "onDeleteItemClick");
            this.controller.viewModel.showDeleteDialog();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            AppLog.info("LandscapeOrganizerFragment", "onShareItemClick");
            this.controller.viewModel.shareSelectedLandscape();
        } else if (item.getItemId() == R.id.action_edit) {
            AppLog.info("LandscapeOrganizerFragment", "onEditItemClick");
            this.controller.viewModel.editSelectedLandscape();
        } else if (item.getItemId() == R.id.action_props) {
            AppLog.info("LandscapeOrganizerFragment", "onOpenItemPropsClick");
            this.controller.viewModel.viewSelectedLandscape();
        }

        return false;
    }

    /**
     * Stores the mode on the fragment so the fragment can reach the live action bar later;
     * returning true lets the mode start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.user_landsacpes_action_menu, menu);
        this.controller.actionMode = mode;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        AppLog.infoFormat("LandscapeOrganizerFragment", "onDestroyActionMode");
        this.controller.viewModel.deselectAll();
    }

    /**
     * The flag mapping is visible to edit, selected to properties and expanded to share. The menu
     * must already hold all three items, since the findItem results are used without a null check.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem editItem = menu.findItem(R.id.action_edit);
        MenuItem propsItem = menu.findItem(R.id.action_props);
        MenuItem shareItem = menu.findItem(R.id.action_share);
        editItem.setVisible(selection.visible);
        propsItem.setVisible(selection.selected);
        shareItem.setVisible(selection.expanded);
        return false;
    }
}
