/*
 * When checked, applies theme 0 and then clears the check of the given radio group, so that group
 * ends up with nothing selected after the switch.
 */
package yo.widget;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

class FirstModeRadioListener implements CompoundButton.OnCheckedChangeListener {
	final WidgetConfigurator controller;
	final RadioGroup radioGroup;
	FirstModeRadioListener(WidgetConfigurator controller, RadioGroup radioGroup) {
		this.controller = controller;
		this.radioGroup = radioGroup;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			this.controller.applyTheme(0);
			this.radioGroup.clearCheck();
		}
	}
}
