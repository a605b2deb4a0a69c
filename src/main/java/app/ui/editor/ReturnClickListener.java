/*
 * Passes every click on its view to the HomeFragment's onReturn handler.
 */
package app.ui.editor;

import android.view.View;

class ReturnClickListener implements View.OnClickListener {
	final HomeFragment fragment;

	ReturnClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.onReturn();
	}
}
