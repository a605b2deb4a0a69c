package yo.widget;

import android.view.View;

/**
 * Creates the widget and closes the configuration screen.
 */
class FirstButtonClickListener implements View.OnClickListener{
	final WidgetConfigurator configurationActivity;
	FirstButtonClickListener(WidgetConfigurator configurationActivity) {
		this.configurationActivity = configurationActivity;
	}
	@Override
	public void onClick(View v) {
		this.configurationActivity.createWidgetAndFinish();
	}
}
