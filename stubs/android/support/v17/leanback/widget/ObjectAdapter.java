// Stand-in for the leanback library (android.support.v17.leanback, not served): a list of items with the presenter that shows them; observers hear of changes.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectAdapter {
	public static abstract class DataObserver {
		public void onChanged() {
		}
	}

	private final Presenter presenter;
	private final List<DataObserver> observers = new ArrayList<>();

	public ObjectAdapter(Presenter presenter) {
		this.presenter = presenter;
	}

	public final Presenter getPresenter(Object item) {
		// The item is ignored and the one presenter is returned, where leanback asks the adapter's
		// presenter selector.
		return presenter;
	}

	public abstract int size();

	public abstract Object get(int position);

	public final void registerObserver(DataObserver observer) {
		observers.add(observer);
	}

	public final void unregisterObserver(DataObserver observer) {
		observers.remove(observer);
	}

	protected final void notifyChanged() {
		for (DataObserver observer : new ArrayList<>(observers)) {
			observer.onChanged();
		}
	}
}
