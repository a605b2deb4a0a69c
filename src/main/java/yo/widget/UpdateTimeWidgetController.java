/*
 * Shows when the weather was last updated and re-renders the widget as that age crosses each
 * minute boundary. fillViews writes the formatted time and arms the timer, and
 * WeatherUpdateListener forces an update and re-arms the timer on each tick.
 */
package yo.widget;

import android.widget.RemoteViews;

import app.runtime.event.EventListener;
import rs.lib.util.Timer;
import yo.app.R;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;

public class UpdateTimeWidgetController extends WidgetRenderer {
	private EventListener weatherListener = new WeatherUpdateListener(this);
	private Timer updateTimer = new Timer(1000L);

	public UpdateTimeWidgetController(PreviewWidget wc) {
		super(wc);
	}

	final void scheduleUpdate() {
		MomentWeather weather = this.controller.getData().getMomentModel().weather;
		this.updateTimer.stop();
		long ageSec = WeatherUtil.getWeatherAgeSec(weather);
		if(ageSec != -1L) {
			// Example: at an age of 130 s, 130 % 60 = 10, so deltaSec is 50 and the delay is (50 +
			// 1) * 1000 = 51000 ms; an age of -1 leaves the timer stopped.
			long deltaSec = 60L - ageSec % 60L;
			this.updateTimer.setDelay((deltaSec+1L)*1000L);
			this.updateTimer.start();
		}
	}

	@Override
	protected void onStart() {
		this.updateTimer.dispatcher.addListener(this.weatherListener);
	}

	@Override
	protected void onStop() {
		this.updateTimer.dispatcher.removeListener(this.weatherListener);
		this.updateTimer.stop();
	}

	private void setUpdateTime(RemoteViews views) {
		MomentWeather weather = this.controller.getData().getMomentModel().weather;
		String updateTime = WeatherUtil.formatUpdateTime(weather);
		views.setTextViewText(R.id.update_time, updateTime);
	}

	@Override
	protected void fillViews(RemoteViews views) {
    	this.setUpdateTime(views);
        this.scheduleUpdate();
	}
}
