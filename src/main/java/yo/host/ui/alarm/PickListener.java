package yo.host.ui.alarm;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a sound picks it.
 */
class PickListener implements AdapterView.OnItemClickListener {
	final RingtonePickerActivity activity;

	PickListener(RingtonePickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.pick(position);
	}
}
