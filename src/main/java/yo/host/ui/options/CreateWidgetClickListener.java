/*
 * Opens the widget picker when the Create Widget button is tapped, by calling show on the
 * activity's widgetController.
 */
package yo.host.ui.options;

import android.view.View;

class CreateWidgetClickListener implements View.OnClickListener {
	final WidgetSettingsActivity activity;

	CreateWidgetClickListener(WidgetSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.widgetController.show();
	}
}
