/*
 * Handles the rate button: records in settings that the app was rated, then has the owning
 * dialog's fragment open the website.
 */
package yo.host.dialogs;

import android.view.View;

import yo.host.storage.SettingsPrefs;

class RateButtonListener implements View.OnClickListener {
    final FiveStarDialog controller;

    RateButtonListener(FiveStarDialog controller) {
        this.controller = controller;
    }

    public void onClick(View view) {
        SettingsPrefs.markRated();
        this.controller.fragment.openWebsite();
    }
}
