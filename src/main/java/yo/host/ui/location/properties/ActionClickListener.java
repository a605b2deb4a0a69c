/*
 * Forwards every click on its view to showLandscapeSelector on the fragment passed to the
 * constructor, holding nothing else.
 */
package yo.host.ui.location.properties;

import android.view.View;

/**
 * ActionClickListener opens the landscape selector.
 */
class ActionClickListener implements View.OnClickListener {
	final private LocationPropertiesFragment fragment;

	ActionClickListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.showLandscapeSelector();
	}
}
