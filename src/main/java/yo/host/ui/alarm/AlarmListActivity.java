/*
 * Builds the alarm list in code, without a layout file. The list lives in a scroll view below an
 * Add button. Every row is built from the alarms read through the content resolver. The row
 * widgets carry AlarmCheckListener, AlarmClickListener and TimeSetListener objects that call back
 * into update, delete, pickTime and pickRingtone. Each of these changes the alarm, sets it again
 * through AlarmStateManager and then rebuilds the whole list with refresh. Sound picking is a
 * round trip through RingtonePickerActivity, tied together by ringtoneAlarmId.
 */
package yo.host.ui.alarm;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.locale.RsLocale;
import yo.host.AppHost;

/**
 * The alarm clock: the stored alarms, each with its time, days, sound, an on/off switch and a
 * delete button, and a button that adds one. Every change is stored and the alarm set again.
 */
public class AlarmListActivity extends FragmentActivity {
	/**
	 * Lets onActivityResult tell the sound picker's answer apart from any other result.
	 */
	static final int REQUEST_RINGTONE = 1;
	/** Day letters in the stored bit order, Monday first. */
	private static final int[] DAYS = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

	/**
	 * The container that refresh empties and fills again; it is created in onCreate.
	 */
	private LinearLayout list;
	/** The alarm whose sound is being picked. */
	long ringtoneAlarmId = -1;

	public static void start(FragmentActivity activity) {
		activity.startActivity(new Intent(activity, AlarmListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(RsLocale.translate("Alarm Clock"));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button addButton = new Button(this);
		addButton.setText(RsLocale.translate("Add"));
		addButton.setOnClickListener(new AlarmClickListener(this, null, AlarmClickListener.ADD));
		root.addView(addButton);
		ScrollView scroll = new ScrollView(this);
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		// A height of 0 with weight 1 lets the scroll view take all the height left under the Add
		// button.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		// The alarms are kept in the options, read once the host has loaded them.
		AppHost.getInstance().runWhenReady(this::refresh);
	}

	/** A new alarm at the next full hour, every day off (once), with the landscape's sound. */
	final void addAlarm() {
		Calendar now = Calendar.getInstance();
		AlarmInstance alarm = new AlarmInstance();
		// The modulo wraps midnight. Worked example: at 23:40 the hour becomes (23 + 1) % 24 = 0,
		// so the alarm is set for 00:00.
		alarm.hour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24;
		alarm.minutes = 0;
		alarm.j = RingtonePickerActivity.DEFAULT_RINGTONE;
		// Saved before scheduling, so the stored alarm exists when AlarmStateManager sees it.
		alarm.save(getContentResolver());
		AlarmStateManager.scheduleAlarm(this, alarm);
		refresh();
	}

	/** Stores the changed alarm and sets it again from now. */
	final void update(AlarmInstance alarm) {
		// Cancelled first, so the schedule made from the old time or days does not stay next to
		// the new one.
		AlarmStateManager.cancel(this, alarm);
		AlarmStateManager.scheduleAlarm(this, alarm);
		refresh();
	}

	final void delete(AlarmInstance alarm) {
		AlarmStateManager.cancel(this, alarm);
		// Cancelled before the delete, so no pending alarm is left for a row that no longer
		// exists.
		alarm.delete(getContentResolver());
		refresh();
	}

	final void pickTime(AlarmInstance alarm) {
		new TimePickerDialog(this, new TimeSetListener(this, alarm), alarm.hour, alarm.minutes, DateFormat.is24HourFormat(this)).show();
	}

	final void pickRingtone(AlarmInstance alarm) {
		// Only the id is kept, because the picker's answer carries just the chosen value.
		// onActivityResult loads the alarm again by this id. The field starts at -1.
		ringtoneAlarmId = alarm.id;
		Intent intent = new Intent(this, RingtonePickerActivity.class);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, alarm.j);
		startActivityForResult(intent, REQUEST_RINGTONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a result with no data or another request leaves the alarm unchanged.
		if (requestCode != REQUEST_RINGTONE || resultCode != RESULT_OK || data == null) {
			return;
		}
		AlarmInstance alarm = AlarmInstance.getInstance(getContentResolver(), ringtoneAlarmId);
		// No alarm with that id is found, for example when it was deleted in the meantime.
		if (alarm == null) {
			return;
		}
		alarm.j = data.getStringExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		alarm.save(getContentResolver());
		refresh();
	}

	final void refresh() {
		// Every row is thrown away and built again. The listeners in the old rows held alarm
		// objects from the previous read, and those are dropped with them.
		list.removeAllViews();
		List<AlarmInstance> alarms = AlarmInstance.getAlarms(getContentResolver());
		for (AlarmInstance alarm : alarms) {
			list.addView(createRow(alarm));
		}
	}

	private View createRow(AlarmInstance alarm) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setTag(alarm.id);
		LinearLayout top = new LinearLayout(this);
		TextView time = new TextView(this);
		time.setTextSize(32);
		// Locale.US keeps the digits ASCII. Worked example: 7 and 5 give "07:05".
		time.setText(String.format(Locale.US, "%02d:%02d", alarm.hour, alarm.minutes));
		time.setOnClickListener(new AlarmClickListener(this, alarm, AlarmClickListener.TIME));
		top.addView(time, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Switch enabled = new Switch(this);
		// The state is set before the listener is attached, so filling the row does not fire
		// update.
		enabled.setChecked(alarm.enabled);
		enabled.setOnCheckedChangeListener(new AlarmCheckListener(this, alarm, -1));
		top.addView(enabled);
		row.addView(top);
		LinearLayout days = new LinearLayout(this);
		// getShortWeekdays is indexed by the Calendar day constant. Worked example: i = 0 looks up
		// names[Calendar.MONDAY].
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < DAYS.length; i++) {
			CheckBox day = new CheckBox(this);
			day.setText(names[DAYS[i]]);
			// Same order as for the switch: check first, then attach the listener, so building the
			// row triggers no change.
			day.setChecked((alarm.days & (1 << i)) != 0);
			day.setOnCheckedChangeListener(new AlarmCheckListener(this, alarm, i));
			days.addView(day);
		}
		row.addView(days);
		LinearLayout bottom = new LinearLayout(this);
		TextView sound = new TextView(this);
		// Shows the sound's title. A missing value and the landscape value both read as
		// "Landscape".
		sound.setText(RingtonePickerActivity.getTitle(this, alarm.j));
		sound.setOnClickListener(new AlarmClickListener(this, alarm, AlarmClickListener.RINGTONE));
		bottom.addView(sound, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button delete = new Button(this);
		delete.setText(RsLocale.translate("Delete"));
		delete.setOnClickListener(new AlarmClickListener(this, alarm, AlarmClickListener.DELETE));
		bottom.addView(delete);
		row.addView(bottom);
		return row;
	}
}
