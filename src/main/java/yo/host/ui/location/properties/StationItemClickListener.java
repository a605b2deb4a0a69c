/*
 * Maps a tapped row position to the adapter's StationItem and hands it to returnSelectedStation;
 * position 0 is the Default row, whose key is empty.
 */
package yo.host.ui.location.properties;

import android.view.View;
import android.widget.AdapterView;

/**
 * Station list view item click handler.
 */
class StationItemClickListener implements AdapterView.OnItemClickListener {
	final private StationListActivity activity;

	StationItemClickListener(StationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		StationListActivity.StationItem item = (StationListActivity.StationItem)activity.adapter.getItem(i);
		activity.returnSelectedStation(item);
	}
}
