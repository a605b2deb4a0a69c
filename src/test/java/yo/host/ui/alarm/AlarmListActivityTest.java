/*
 * Works the alarm list the way a user does, then follows the alarms through storage, the clock
 * widget, AlarmManager and a restart. rows walks the view tree to find alarm rows by their Long
 * tag. add clicks the list's add button, opens the newest row's time dialog, confirms a time and
 * returns the row's id. After adding alarms two minutes and three hours ahead, the test reads them
 * back from AlarmStorage and waits for the widget to show the sooner time. It fires the next
 * scheduled alarm, checks the intent it starts, then restarts through PlacesTest.restart and
 * rebuilds the list.
 */
package yo.host.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.deskclock.alarms.AlarmStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import yo.activity.MainActivity;
import yo.app.R;
import yo.host.AppHost;
import yo.host.YoApplication;
import yo.host.storage.AlarmStorage;
import yo.host.ui.location.PlacesTest;
import yo.host.ui.location.organizer.LocationOrganizerTest;
import yo.widget.clock.ClockWidgetProvider;

/**
 * Two alarms added in the alarm list as a user adds them are kept in the options' alarm clock,
 * shown by the clock widget (the sooner one) and set on AlarmManager, whose intent asks the main
 * screen to ring the alarm; after a restart of the app the list and the options hold them again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YoApplication.class)
public class AlarmListActivityTest {

	/** The alarm rows, tagged with the alarm's id. */
	private static List<ViewGroup> rows(View view, List<ViewGroup> rows) {
		// A view tagged with a Long counts as a row and its children aren't searched; other view
		// groups are walked depth first, so rows come back in layout order.
		if (view.getTag() instanceof Long) rows.add((ViewGroup) view);
		else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows(((ViewGroup) view).getChildAt(i), rows);
		return rows;
	}

	/** Add, then a tap on the new row's time and the time dialog set and confirmed; the alarm's id. */
	private static long add(AlarmListActivity list, Button add, Calendar at) {
		add.performClick();
		List<ViewGroup> rows = rows(list.getWindow().getDecorView(), new ArrayList<>());
		// The newest alarm's row is expected to be last in layout order.
		ViewGroup row = rows.get(rows.size() - 1);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime sets the dialog's hour and minute, and the positive button confirms them for
		// this alarm.
		dialog.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The tag is read after confirming; it is the alarm id used for AlarmStorage lookups.
		return (Long) row.getTag();
	}

	@Test
	public void twoAlarmsAreKeptInTheOptionsShownByTheWidgetAndRing() throws Exception {
		LocationOrganizerTest.waitFor(() -> AppHost.getInstance().isHostModelLoaded());
		Context context = RuntimeEnvironment.getApplication();
		AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		// The add button is the first child of the first view inside the content frame.
		Button add = (Button) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		Calendar soon = Calendar.getInstance();
		// The alarms are two minutes and three hours ahead, so the first is the sooner one for the
		// widget and AlarmManager checks; started at 10:00, they ring at 10:02 and 13:00.
		soon.add(Calendar.MINUTE, 2);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 3);
		long first = add(list, add, soon);
		long second = add(list, add, later);
		assertEquals(soon.get(Calendar.MINUTE), AlarmStorage.getAlarm(first).getInt("minutes"));
		assertEquals(later.get(Calendar.HOUR_OF_DAY), AlarmStorage.getAlarm(second).getInt("hour"));
		// time is the first alarm's next ring time, the value the widget text and AlarmManager are
		// compared against.
		long time = AlarmStorage.getAlarmInstance(first).getLong("time");

		// The clock widget shows the sooner alarm.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int widget = widgets.createWidget(ClockWidgetProvider.class, R.layout.mini_widget_layout);
		// The expected text uses the device's own time format, so the check holds with either a
		// 12-hour or a 24-hour setting.
		String expected = android.text.format.DateFormat.getTimeFormat(context).format(new Date(time));
		LocationOrganizerTest.waitFor(() -> {
			TextView alarm = widgets.getViewFor(widget).findViewById(R.id.alarm_time);
			return alarm != null && alarm.getText().toString().contains(expected);
		});

		// AlarmManager sends the alarm's intent at its time: the main screen is asked to ring it.
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.getNextScheduledAlarm();
		// The next scheduled alarm must be the sooner one, set at exactly its stored instance
		// time.
		assertEquals(time, scheduled.triggerAtTime);
		// Sending the PendingIntent does what AlarmManager does at trigger time, and idling the
		// looper lets the started activity be recorded.
		scheduled.operation.send();
		ShadowLooper.idleMainLooper();
		Intent ring = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(AlarmStateManager.ACTION_ALARM_TRIGGERED, ring.getAction());
		assertEquals(first, ring.getLongExtra("_id", -1));
		// The intent must resolve to MainActivity, so it is the main screen that rings the alarm.
		assertEquals(MainActivity.class.getName(), context.getPackageManager().queryIntentActivities(ring, 0).get(0).activityInfo.name);

		// After a restart of the app the alarm list shows both alarms again, read from the options file.
		PlacesTest.restart(String.valueOf(AlarmStorage.getAlarmInstance(second).getLong("time")));
		AlarmListActivity again = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		assertEquals(Arrays.asList(first, second), rows(again.getWindow().getDecorView(), new ArrayList<>()).stream().map(View::getTag).collect(Collectors.toList()));
		assertEquals(later.get(Calendar.MINUTE), AlarmStorage.getAlarm(second).getInt("minutes"));
		// The first instance keeps its time across the restart: the same value AlarmManager was
		// checked against.
		assertEquals(time, AlarmStorage.getAlarmInstance(first).getLong("time"));
	}
}
