/*
 * A click handler holding its activity, which finishes that activity on a click of whatever view
 * it is attached to.
 */
package yo.wallpaper.view;

import android.view.View;

/**
 * Closes the widgets offer.
 */
class OkButtonClickListener implements View.OnClickListener {
    final WidgetsOfferActivity activity;

    OkButtonClickListener(WidgetsOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
