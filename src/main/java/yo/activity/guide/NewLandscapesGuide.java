/*
 * Guide that shows the new landscapes dialog. onLaunch posts ShowDialogRunnable to the main
 * handler, and showDialog inflates the layout, wires the OK, cancel, show and dismiss listeners,
 * and shows the dialog. state holds the picked landscape id, which applyLandscape writes to the
 * current location's city info and puts on the scene.
 */
package yo.activity.guide;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import app.locale.RsLocale;
import yo.app.R;
import yo.host.AppHost;
import yo.host.storage.SettingsPrefs;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;

/**
 * Shows the new landscapes in a dialog; picking one puts it on the current location, "OK" or back
 * just closes. The guide ends when the dialog is gone.
 */
public class NewLandscapesGuide extends LandscapesGuideBase {
    AlertDialog dialog;
    /** The id of the landscape picked in the dialog. */
    String state;

    public NewLandscapesGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void doInit() {
        super.doInit();
        // Only a forced request starts it without the usual wait.
        autoLaunch = forced;
    }

    @Override
    protected void onLaunch() {
        // Posted to the main handler so the dialog is built on the main thread.
        mainHandler.post(new ShowDialogRunnable(this));
    }

    /** The dialog holds the new landscapes' fragment (the fragment_container of its layout). */
    final void showDialog() {
        View view = getActivity().getActivity().getLayoutInflater().inflate(R.layout.new_landscapes_dialog, null);
        // The dialog is cancelable, so back runs the cancel listener.
        AlertDialog dialog = new AlertDialog.Builder(getActivity().getActivity()).setTitle(RsLocale.translate("New landscapes")).setView(view).setCancelable(true).create();
        Button ok = view.findViewById(R.id.new_landscapes_ok_button);
        ok.setText(RsLocale.translate("OK"));
        ok.setOnClickListener(new ConfirmClickListener(this, dialog));
        dialog.setOnCancelListener(new DialogCancelListener(this));
        dialog.setOnShowListener(new DialogShowListener(this, dialog));
        dialog.setOnDismissListener(new DialogDismissFragmentListener(this));
        // The field is set only after every listener is attached, just before show.
        this.dialog = dialog;
        dialog.show();
    }

    /** Closed without a choice: the landscapes count as seen. */
    @Override
    public void confirm() {
        // Clearing the pending flag is all confirm does; it does not end the guide.
        SettingsPrefs.setBoolean("new_landscapes_notification_pending", false);
    }

    /** The picked landscape goes on the current location's city and onto the scene. */
    final void applyLandscape() {
        // Nothing was picked, so there is nothing to apply.
        if (state == null) {
            return;
        }
        Location location = getController().getLocationHolder().getLocation();
        LocationInfo info = location.resolveCityInfo();
        info.setLandscapeId(state);
        // The change is stored in the city info and the location manager, and the selection is
        // marked, before the scene is told with true.
        info.apply();
        AppHost.getInstance().getModel().getLocationManager().apply();
        SettingsPrefs.markLandscapeSelected();
        getController().setLandscape(state, true);
        // Ends with confirm, so a pick also clears the pending flag.
        confirm();
    }
}
