/*
 * Renders a widget's clock text and AM/PM marker into RemoteViews and keeps them current with a
 * timer that fires once per minute. fillViews formats the moment's local time, sizes the text
 * through ClockTextFitter, and pushes the views to AppWidgetManager. While a timer exists,
 * fillViews also re-arms it through scheduleTick. onStop creates the timer and registers the tick
 * and time-format listeners; onStart detaches both listeners and drops the timer.
 * ClockTickListener and ClockHostListener call back into this object through the package-visible
 * timer field and scheduleTick.
 */
package yo.widget;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import rs.lib.time.Moment;
import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;
import rs.lib.util.Timer;
import yo.app.R;
import yo.widget.remote.WidgetViewUtils;
import yo.widget.clock.text.ClockTextFitter;

public class ClockWidgetController extends WidgetRenderer {
	/**
	 * Null while no ticking is wanted; ClockTickListener and fillViews both test it before
	 * touching the timer.
	 */
	Timer timer;
	private EventListener hostListener = new ClockHostListener(this);
	private EventListener tickListener = new ClockTickListener(this);
	private boolean bigView;
	private final ClockTextFitter clockPart;

	public ClockWidgetController(PreviewWidget controller) {
		super(controller);
		this.clockPart = new ClockTextFitter(controller.context);
	}

	final void scheduleTick() {
		Moment moment = this.controller.getData().getMomentModel().moment;
		// Stopping first replaces any pending delay instead of stacking a second one; for a moment
		// that is not live, the timer then stays stopped.
		this.timer.stop();
		if(!moment.isLive()) return;
		long whenMs = moment.getLocalTimeMs();
		// Example: at a local time of 12:34:56.300, msTillNextSecond is 1000 - 300 + 100 = 800 and
		// secToNextMinute is 60 - 56 - 1 = 3. The delay is 800 + 3000 = 3800 ms, so the timer
		// fires at 12:35:00.100.
		long msTillNextSecond = 1000L - whenMs % 1000L + 100L;
		long secToNextMinute = 60L - TimeUtil.getSecond(whenMs) - 1L;
		// fire shortly after the next minute begins
		long deltaTimeMS = msTillNextSecond + secToNextMinute * 1000L;
		this.timer.setDelay(deltaTimeMS);
		this.timer.start();
	}

	@Override
	protected void onStart() {
		if(this.timer == null) {
			return;
		} else {
			this.timer.dispatcher.removeListener(this.tickListener);
			App.getInstance().onTimeFormatChange.removeListener(this.hostListener);
			this.timer.stop();
			this.timer = null;
		}
	}

	@Override
	protected void onStop() {
		this.timer = new Timer(1000L);
		this.timer.dispatcher.addListener(this.tickListener);
		App.getInstance().onTimeFormatChange.addListener(this.hostListener);
	}

	public void setBigView(boolean big) {
		this.bigView = big;
	}

	public void setClockOffset(int offset) {
		this.clockPart.setReferenceWidth(offset);
	}

	public void setClockColor(int color) {
		this.clockPart.setTargetWidth(color);
	}

	private void updateClock(RemoteViews views) {
        Moment moment = this.controller.getData().getMomentModel().moment;
        TimeFormatter formatter = App.getInstance().getTimeFormatter();
        long m = moment.getLocalTimeMs();
		String text = formatter.formatTime(m, false, false);
        String amPm = formatter.formatAmPm(m);
        boolean amPmVisible = !"".equals(amPm);

		// The base size is 80 for the big view and 48 otherwise, then the fitter adjusts it; AM/PM
		// gets a third of the result, so a fitted 48 gives 16.
		int clockTextSize = this.bigView ? 80 : 48;
		clockTextSize = this.clockPart.computeTextSize(clockTextSize, 0);
        int amPmSize = clockTextSize / 3;

		views.setTextViewText(R.id.clock, text);
        this.setText(views, R.id.clock, text);

		WidgetViewUtils.setTextSize(views, R.id.clock, clockTextSize);

		// An empty AM/PM string removes its view from the layout with GONE, and only a non-empty
		// one gets its text and size set.
		views.setViewVisibility(R.id.ampm, amPmVisible ? View.VISIBLE : View.GONE);
		if (amPmVisible) {
			this.setText(views, R.id.ampm, amPm);
			WidgetViewUtils.setTextSize(views, R.id.ampm, amPmSize);
		}

		AppLog.debugFormat("WidgetClockPartController", "updateContent: bigView=%b, clockTextSize=%d, amPmSize=%d", this.bigView, clockTextSize, amPmSize);
        AppWidgetManager gm = AppWidgetManager.getInstance(this.controller.getContext());
        // Each fill pushes the views straight to the widget id held by the controller's data.
        gm.updateAppWidget(this.controller.getData().getWidget().widgetId, views);
        if (AppLog.debugEnabled) {
            AppLog.debug("ClockController, updated with text: " + text);
        }
	}

	@Override
	protected void fillViews(RemoteViews views) {
		if(this.active) return;
		this.updateClock(views);
		//Only update when internal timer is set
		if(this.timer != null) {
			this.scheduleTick();
		}
	}
}
