/*
 * Stores a checkbox state as the edited roundedCorners setting, then calls refreshForecastWidget
 * and updatePreview on the configurator in that order.
 */
package yo.widget;

import android.widget.CompoundButton;

class CheckedOptionListener implements CompoundButton.OnCheckedChangeListener{
	final WidgetConfigurator controller;
	CheckedOptionListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.controller.editedSettings.roundedCorners = isChecked;
		this.controller.refreshForecastWidget();
		this.controller.updatePreview();
	}
}
