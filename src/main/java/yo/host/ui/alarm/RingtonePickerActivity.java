/*
 * Shows one single-choice list built from two parallel lists. titles are the shown rows and values
 * are what a row returns. Row 0 is always the landscape sound, and the system alarm tones follow
 * in cursor order. PickListener turns a tap into pick(position), which returns the value as the
 * activity result.
 */
package yo.host.ui.alarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.locale.RsLocale;

/**
 * Picks an alarm's sound: the landscape's own sound (first row) or one of the system's alarm tones.
 * The choice goes back as the EXTRA_RINGTONE_PICKED_URI text.
 */
public class RingtonePickerActivity extends Activity {
	/** The alarm's ringtone value that means "the landscape's sound". */
	public static final String DEFAULT_RINGTONE = "landscape";

	/**
	 * Kept in step with the local titles list, so a row position is also an index here.
	 */
	final List<String> values = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(RsLocale.translate("Sound"));
		List<String> titles = new ArrayList<>();
		titles.add(RsLocale.translate("Landscape"));
		values.add(DEFAULT_RINGTONE);
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_ALARM);
		Cursor cursor = manager.getCursor();
		// Without a cursor only the landscape row is offered.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
				// The position is read while the cursor stands on that row, so the uri belongs to
				// the title just added.
				values.add(manager.getRingtoneUri(cursor.getPosition()).toString());
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// indexOf gives -1 when the current value is not listed, for example null or a tone that
		// is gone.
		int selected = values.indexOf(getIntent().getStringExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		// With -1, max makes the landscape row (0) the checked one.
		list.setItemChecked(Math.max(selected, 0), true);
		list.setOnItemClickListener(new PickListener(this));
		setContentView(list);
	}

	final void pick(int position) {
		Intent result = new Intent();
		// A position from the list is always a valid index into values, because both lists were
		// filled together.
		result.putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, values.get(position));
		setResult(RESULT_OK, result);
		finish();
	}

	/** The title to show for an alarm's ringtone value. */
	static String getTitle(Activity activity, String value) {
		// Null is shown the same as the landscape value.
		if (value == null || DEFAULT_RINGTONE.equals(value)) {
			return RsLocale.translate("Landscape");
		}
		android.media.Ringtone ringtone = RingtoneManager.getRingtone(activity, Uri.parse(value));
		// If the uri gives no ringtone, the stored value itself is shown as the title.
		return ringtone == null ? value : ringtone.getTitle(activity);
	}
}
