/*
 * Per-row radio listener: when its button becomes checked, it makes the row's position the
 * adapter's selection and dispatches the adapter's changeEvent; uncheck events are ignored.
 */
package yo.host.ui.weather;

import android.widget.CompoundButton;

class RadioCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
	final ProviderAdapter adapter;
	final int position;

	RadioCheckListener(ProviderAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(!isChecked) {
			return;
		}

		adapter.setSelectedPosition(position);
		adapter.changeEvent.dispatch(null);
	}
}
