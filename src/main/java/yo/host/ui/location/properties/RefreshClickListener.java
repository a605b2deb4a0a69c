/*
 * On each click, calls isHostReady on the fragment it was built with; nothing else happens here.
 */
package yo.host.ui.location.properties;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final private LocationPropertiesFragment fragment;

	RefreshClickListener(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.isHostReady();
	}
}
