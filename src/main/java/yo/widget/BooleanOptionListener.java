/*
 * Copies a switch's checked state into the configurator's edited boldFont setting, then redraws
 * the preview so the change shows right away.
 */
package yo.widget;

import android.widget.CompoundButton;

class BooleanOptionListener implements CompoundButton.OnCheckedChangeListener{
	final WidgetConfigurator controller;
	
	BooleanOptionListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		this.controller.editedSettings.boldFont = isChecked;
		this.controller.updatePreview();
	}
}
