/*
 * Marks the rate dialog as seen, shows the five-star dialog with true, and ends the guide at once
 * without waiting for the user's answer.
 */
package yo.activity.guide;

import yo.host.dialogs.FiveStarDialog;
import yo.host.storage.SettingsPrefs;

/**
 * Asks the user to rate the app (the five-star dialog), once.
 */
public class RateGuide extends TimedGuide {

    public RateGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void onLaunch() {
        SettingsPrefs.setBoolean("rate_dialog_seen", true);
        new FiveStarDialog(getActivity()).showRatingDialog(true);
        show();
    }
}
