/*
 * Keeps one selected view in the adapter: it clears the selected state of the previously stored
 * view, then stores and selects the clicked view.
 */
package yo.host.ui.weather;

import android.view.View;

class ViewSelectListener implements android.view.View.OnClickListener {
	final ProviderAdapter adapter;

	ViewSelectListener(ProviderAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if(adapter.selectedView != null) {
			adapter.selectedView.setSelected(false);
		}

		adapter.selectedView = v;
		v.setSelected(true);
	}
}
