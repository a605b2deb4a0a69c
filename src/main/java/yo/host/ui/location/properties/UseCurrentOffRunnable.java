/*
 * When run, looks up the use_current switch in the fragment's rootView each time and unchecks it.
 */
package yo.host.ui.location.properties;

import yo.app.R;
import yo.lib.android.view.YoSwitch;

class UseCurrentOffRunnable implements Runnable {
	final private LocationPropertiesFragment fragment;

	UseCurrentOffRunnable(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		YoSwitch geoSwitch = (YoSwitch)fragment.rootView.findViewById(R.id.use_current);
		geoSwitch.setChecked(false);
	}
}
