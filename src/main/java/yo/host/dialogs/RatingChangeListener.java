package yo.host.dialogs;

import android.widget.RatingBar;

import yo.host.storage.OfferStorage;
import yo.host.storage.SettingsPrefs;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final FiveStarDialog controller;

    RatingChangeListener(FiveStarDialog controller) {
        this.controller = controller;
    }

    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings at or above starThreshold (4 by default) count as rated and open the website;
        // lower ratings open the feedback mail instead.
        if(rating >= this.controller.starThreshold) {
            SettingsPrefs.markRated();
            this.controller.fragment.openWebsite();
        } else {
            this.controller.fragment.getFeedbackController().open();
        }

        // Either way the offer is marked seen and the dialog hidden, so one rating change ends the
        // prompt.
        OfferStorage.setRateOfferSeen(true);
        this.controller.dialog.hide();
    }
}
