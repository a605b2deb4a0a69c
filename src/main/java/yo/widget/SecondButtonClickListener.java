package yo.widget;

import android.view.View;

/**
 * Opens the location picker; the result arrives through onActivityResult.
 */
class SecondButtonClickListener implements View.OnClickListener{
	final WidgetConfigurator configurationActivity;
	SecondButtonClickListener(WidgetConfigurator configurationActivity) {
		this.configurationActivity = configurationActivity;
	}
	@Override
	public void onClick(View v) {
		this.configurationActivity.openLocationPicker();
	}
}
