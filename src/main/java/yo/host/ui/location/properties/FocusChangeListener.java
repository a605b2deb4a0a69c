/*
 * Posts each focus change to the field's message queue as a KeyboardToggleRunnable that carries
 * the new focus state and the view, so the toggle runs after the focus change has completed.
 */
package yo.host.ui.location.properties;

import android.view.View;

/**
 * Shows the soft keyboard while the name field has focus and hides it after.
 */
class FocusChangeListener implements View.OnFocusChangeListener {
	final LocationPropertiesFragment fragment;

	FocusChangeListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		view.post(new KeyboardToggleRunnable(this, hasFocus, view));
	}
}
