package yo.widget;

import android.widget.CompoundButton;

/**
 * Sets the show-controls state on the edited widget's own settings, then redraws the preview.
 */
class ItemCheckListener implements CompoundButton.OnCheckedChangeListener{
	final WidgetConfigurator controller;
	ItemCheckListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		controller.editedSettings.getWidget(this.controller.appWidgetId).setShowControls(isChecked);
		controller.updatePreview();
	}
}
