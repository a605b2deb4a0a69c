// Stand-in for the leanback library (android.support.v17.leanback, not served): an item list held in an ArrayList.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public class ArrayObjectAdapter extends ObjectAdapter {
	private final List<Object> items = new ArrayList<>();

	public ArrayObjectAdapter(Presenter presenter) {
		super(presenter);
	}

	public void add(Object item) {
		items.add(item);
		// This stub reports a whole change; leanback's add reports one inserted item.
		notifyChanged();
	}

	public void clear() {
		items.clear();
		notifyChanged();
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public Object get(int position) {
		return items.get(position);
	}
}
