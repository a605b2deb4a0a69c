/*
 * When its radio button becomes checked, sets the edited icon set to color and redraws the
 * preview; unchecking does nothing.
 */
package yo.widget;

import android.widget.CompoundButton;

class ColorSelectListener implements CompoundButton.OnCheckedChangeListener {
	final WidgetConfigurator controller;
	ColorSelectListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
		{
			this.controller.editedSettings.setIconSet("color");
			this.controller.updatePreview();
		}
	}
}
