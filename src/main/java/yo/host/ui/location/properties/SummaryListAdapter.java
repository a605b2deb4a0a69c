/*
 * ArrayAdapter over MenuItem2 entries that binds each row from the given layout, which must
 * contain R.id.title and R.id.summary text views.
 */
package yo.host.ui.location.properties;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import rs.lib.ui.MenuItem2;
import yo.app.R;

/**
 * Rows of a property list: the item's subtitle as the title and its tag as the summary; the row's
 * view tag is its item, for the list's click listener.
 */
public class SummaryListAdapter extends ArrayAdapter<MenuItem2> {
	private final int layoutId;

	public SummaryListAdapter(Context context, int layoutId, List<MenuItem2> items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; a new one is inflated without attaching, because the
		// list view adds it itself.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		MenuItem2 item = getItem(position);
		view.setTag(item);
		((TextView) view.findViewById(R.id.title)).setText(item.subtitle);
		TextView summary = (TextView) view.findViewById(R.id.summary);
		summary.setText(item.tag);
		// Visibility is set on every bind because a recycled row may still be hidden or shown from
		// its previous item.
		summary.setVisibility(item.tag == null ? View.GONE : View.VISIBLE);
		return view;
	}
}
