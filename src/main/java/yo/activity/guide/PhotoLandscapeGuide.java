/*
 * Shows the photo landscape offer as a dialog: Open goes to the organizer, and Not now only closes
 * it. Any dismissal ends the guide through GuideDismissListener.
 */
package yo.activity.guide;

import android.app.AlertDialog;

import app.locale.RsLocale;
import yo.host.storage.OfferStorage;

/**
 * Offers to make a landscape from the user's own photo; "Open" goes to the landscapes, where the
 * photo button is. Shown at once when a message asked for it.
 */
public class PhotoLandscapeGuide extends NotifiedGuide {
    public PhotoLandscapeGuide(GuideManager manager) {
        super(manager);
    }

    @Override
    protected void onLaunch() {
        // The feature counts as seen as soon as the dialog launches, whatever the user then picks.
        OfferStorage.setFeatureSeen(OfferStorage.photoLandscapeFeature);
        new AlertDialog.Builder(getActivity().getActivity())
                .setTitle(RsLocale.translate("Photo landscape"))
                .setMessage(RsLocale.translate("Make a landscape from your own photo"))
                .setPositiveButton(RsLocale.translate("Open"), new OrganizerOpenListener(this))
                .setNegativeButton(RsLocale.translate("Not now"), null)
                .setOnDismissListener(new GuideDismissListener(this))
                .show();
    }
}
