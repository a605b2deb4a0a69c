/*
 * Turns seek-bar moves into the edited background alpha, then refreshes the forecast widget and
 * the preview; touch start and stop do nothing.
 */
package yo.widget;

import android.widget.SeekBar;

class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener{
	final WidgetConfigurator controller;
	OpacitySeekListener(WidgetConfigurator controller) {
		this.controller = controller;
	}
	@Override
	public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
		// Progress works as percent transparency: progress 25 gives alpha 1.0 - 0.25 = 0.75.
		this.controller.editedSettings.setBackgroundAlpha(1.0f - (float)sb.getProgress() / 100);
		this.controller.refreshForecastWidget();
		this.controller.updatePreview();
	}

	@Override
	public void onStartTrackingTouch(SeekBar sb) {}

	@Override
	public void onStopTrackingTouch(SeekBar sb) {}
}
