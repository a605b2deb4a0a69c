/*
 * Click handler for the create-widget button that opens the activity's widget picker, which
 * setupViews creates right after attaching this listener.
 */
package yo.wallpaper.view;

import android.view.View;

class CreateWidgetClickListener implements View.OnClickListener {
    final WidgetsOfferActivity activity;

    CreateWidgetClickListener(WidgetsOfferActivity widgetsOfferActivity) {
        this.activity = widgetsOfferActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.widgetHelper.show();
    }
}
