/*
 * On click, asks the configurator to create the widget and finish the configuration screen.
 */
package yo.widget;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener{
	final WidgetConfigurator controller;
	FirstButtonClickListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onClick(View v) {
		this.controller.createWidgetAndFinish();
	}
}
