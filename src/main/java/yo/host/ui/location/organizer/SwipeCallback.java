/*
 * Lets rows of the search view's list be swiped away while refusing drag reordering. getSwipeDirs
 * disables swiping for rows whose holder is not removable, and onSwiped dispatches an
 * ItemRemoveEvent before deleting the row from the adapter's list and notifying the adapter.
 */
package yo.host.ui.location.organizer;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.List;

import app.runtime.AppLog;

class SwipeCallback extends ItemTouchHelper.SimpleCallback {
	final LocationSearchView searchView;

	SwipeCallback(LocationSearchView searchView, int dragDirs, int swipeDirs) {
		super(dragDirs, swipeDirs);
		this.searchView = searchView;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}

	@Override
	public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		LocationSearchView.ItemViewHolder holder = (LocationSearchView.ItemViewHolder)viewHolder;
		if (!holder.isRemovable) {
			// Zero directions turns off swiping for this row only.
			return 0;
		}
		else {
			return super.getSwipeDirs(recyclerView, viewHolder);
		}
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		int index = viewHolder.getAdapterPosition();
		LocationSearchView.SuggestionAdapter adapter = (LocationSearchView.SuggestionAdapter)searchView.recyclerView.getAdapter();
		List<LocationEntry> list = adapter.items;
		// A stale position past the list's end throws in debug builds; otherwise it is reported as
		// an analytics assert and the swipe is dropped.
		if (index > list.size() - 1) {
			String message = String.format("Removing item that does NOT exist anymore: %d count %d", index, list.size());
			if (AppLog.debugEnabled) {
				throw new RuntimeException(message);
			}
			else {
				AppLog.logAnalyticsAssert("Recent remove problem", message);
				return;
			}
		}
		LocationSearchView.ItemRemoveEvent event = new LocationSearchView.ItemRemoveEvent();
		event.position = index;
		// Listeners receive the event while the item is still in the list at that position.
		searchView.onItemRemove.dispatch(event);
		list.remove(index);
		adapter.notifyItemRemoved(index);
	}
}
