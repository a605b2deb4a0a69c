/*
 * When its radio button becomes checked, sets the edited icon set to colorBright and redraws the
 * preview; the unchecked callback does nothing.
 */
package yo.widget;

import android.widget.CompoundButton;

class ColorBrightSelectListener  implements CompoundButton.OnCheckedChangeListener {
	final WidgetConfigurator controller;
	ColorBrightSelectListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
		{
			this.controller.editedSettings.setIconSet("colorBright");
			this.controller.updatePreview();
		}
	}
}
