/*
 * Writes the checkbox state into showLocation of the settings for the widget being configured,
 * found by the configurator's appWidgetId, then redraws the preview.
 */
package yo.widget;

import android.widget.CompoundButton;

class ItemFlagListener implements CompoundButton.OnCheckedChangeListener{
	final WidgetConfigurator controller;
	ItemFlagListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.controller.editedSettings.getWidget(this.controller.appWidgetId).showLocation = isChecked;
		this.controller.updatePreview();
	}
}
