/*
 * When checked, first selects the icon-set button that matches the current theme, then applies
 * theme 2 and clears the check of the given radio group.
 */
package yo.widget;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

class ThirdModeRadioListener implements CompoundButton.OnCheckedChangeListener {
	final WidgetConfigurator controller;
	final RadioGroup radioGroup;
	ThirdModeRadioListener(WidgetConfigurator controller, RadioGroup radioGroup) {
		this.controller = controller;
		this.radioGroup = radioGroup;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// The theme is read before applyTheme(2) changes it: theme 1 selects shape, theme 0
			// selects color, and any other theme selects no button.
			if(this.controller.editedSettings.theme == 1) {
				this.controller.selectThemeButton("shape");
			} else if(this.controller.editedSettings.theme == 0) {
				this.controller.selectThemeButton("color");
			}
			this.controller.applyTheme(2);
			this.radioGroup.clearCheck();
		}
	}
}
