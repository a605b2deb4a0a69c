/*
 * Feeds update intents built by tap() to ForecastBuilder.forwardIntent, and checks the app host's
 * shared SelectedDayProvider and the builder's onChange count.
 */
package yo.widget.forecast.cell;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import yo.host.AppHost;
import yo.host.widget.SelectedDayProvider;

/**
 * A tap on a forecast widget's day cell selects that day for that widget only and asks for a
 * redraw; a tap without a day does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastDaySelectionTest {
	private static Intent tap(int widgetId, Integer day) {
		// The day goes under extra_item_id only when one is given. A null day leaves the extra
		// out, which is the tap without a day.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		if (day != null) intent.putExtra("extra_item_id", day);
		return intent;
	}

	@Test
	public void dayCellTapSelectsTheDayOfThatWidget() {
		ForecastBuilder builder = new ForecastBuilder(null);
		AtomicInteger redraws = new AtomicInteger();
		builder.onChange.add(e -> redraws.incrementAndGet());
		SelectedDayProvider days = AppHost.getInstance().getSelectedDayProvider();

		builder.forwardIntent(tap(5, 2));
		assertEquals(2, days.getSelectedDay(5));
		// Widget 6 was never tapped, so it still reads 0.
		assertEquals(0, days.getSelectedDay(6));
		assertEquals(1, redraws.get());

		// The tap without a day must keep day 2 for widget 5 and add no redraw.
		builder.forwardIntent(tap(5, null));
		assertEquals(2, days.getSelectedDay(5));
		assertEquals(1, redraws.get());
	}
}
