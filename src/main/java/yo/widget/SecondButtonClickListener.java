/*
 * On click, asks the configurator to open the location picker; the clicked view is ignored.
 */
package yo.widget;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener{
	final WidgetConfigurator controller;
	SecondButtonClickListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View v) {
		this.controller.openLocationPicker();
	}
}
