/*
 * On click, opens the configurator's color picker keyed by the clicked view's id, so the picker
 * knows which view was chosen.
 */
package yo.widget;

import android.view.View;

class ColorItemClickListener implements View.OnClickListener{
	final WidgetConfigurator controller;
	ColorItemClickListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View v) {
		this.controller.showColorPicker(v.getId());
	}
}
