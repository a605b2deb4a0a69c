package yo.host.ui.location.properties;

import android.view.View;

/**
 * BackClickListener handles click on navigation button in the toolbar.
 */
class BackClickListener implements View.OnClickListener {
	final private LocationPropertiesActivity activity;

	BackClickListener(LocationPropertiesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.onBackPressed();
	}
}
