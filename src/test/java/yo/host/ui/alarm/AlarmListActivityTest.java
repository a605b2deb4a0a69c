package yo.host.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;
import com.android.deskclock.provider.AlarmProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import app.locale.RsLocale;

/**
 * An alarm added and set in the alarm list is set on AlarmManager; when it fires the main screen is
 * asked to ring it, snooze sets it ten minutes later and dismiss ends a one-time alarm. A time
 * already past today rings tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
// The alarm clock stands without the app's host: a plain application is enough.
@Config(application = Application.class)
public class AlarmListActivityTest {

	@Before
	public void registerAlarmStore() {
		RsLocale.setSystemLocale("en");
		RsLocale.setLocale("en");
		Robolectric.setupContentProvider(AlarmProvider.class, AlarmProvider.AUTHORITY);
	}

	@Test
	public void alarmAMinuteAheadRingsSnoozesAndEnds() {
		Context context = RuntimeEnvironment.getApplication();
		AlarmListActivity activity = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		activity.addAlarm();
		List<AlarmInstance> alarms = AlarmInstance.getAlarms(context.getContentResolver());
		assertEquals(1, alarms.size());

		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 1);
		new TimeSetListener(activity, alarms.get(0)).onTimeSet(null, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		AlarmInstance alarm = AlarmInstance.getInstance(context.getContentResolver(), alarms.get(0).id);
		ShadowAlarmManager alarmManager = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarmManager.getNextScheduledAlarm();
		assertEquals(alarm.time, scheduled.triggerAtTime);
		assertTrue(alarm.time - System.currentTimeMillis() <= 60000);

		// The clock reaches the alarm: AlarmManager sends its intent.
		Intent fire = shadowOf(scheduled.operation).getSavedIntent();
		new AlarmStateManager().onReceive(context, fire);
		Intent ring = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(AlarmStateManager.ACTION_ALARM_TRIGGERED, ring.getAction());
		assertEquals(alarm.id, ring.getLongExtra("_id", -1));

		long before = System.currentTimeMillis();
		new AlarmStateManager().onReceive(context, AlarmStateManager.createStateChangeIntent(context, "SNOOZE_TAG", alarm, AlarmInstance.SNOOZE_STATE));
		AlarmInstance snoozed = AlarmInstance.getInstance(context.getContentResolver(), alarm.id);
		assertTrue(snoozed.time >= before + 10 * 60000L);
		assertEquals(snoozed.time, alarmManager.getNextScheduledAlarm().triggerAtTime);

		new AlarmStateManager().onReceive(context, AlarmStateManager.createStateChangeIntent(context, "DISMISS_TAG", snoozed, AlarmInstance.DISMISSED_STATE));
		assertFalse(AlarmInstance.getInstance(context.getContentResolver(), alarm.id).enabled);
	}

	@Test
	public void timeAlreadyPastRingsTomorrow() {
		Context context = RuntimeEnvironment.getApplication();
		AlarmListActivity activity = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
		activity.addAlarm();
		AlarmInstance alarm = AlarmInstance.getAlarms(context.getContentResolver()).get(0);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -1);
		new TimeSetListener(activity, alarm).onTimeSet(null, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		long time = AlarmInstance.getInstance(context.getContentResolver(), alarm.id).time;
		long wait = time - System.currentTimeMillis();
		assertTrue(wait > 23 * 3600000L && wait <= 24 * 3600000L);
	}
}
