// Stand-in for the leanback library (android.support.v17.leanback, not served): a RecyclerView adapter that shows an ObjectAdapter's items through their presenter.
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {
	public static class AdapterListener {
		public void onCreate(ViewHolder viewHolder) {
		}

		public void onBind(ViewHolder viewHolder) {
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		final Presenter.ViewHolder holder;
		Object item;

		ViewHolder(Presenter.ViewHolder holder) {
			super(holder.view);
			this.holder = holder;
		}

		public final Presenter.ViewHolder getViewHolder() {
			return holder;
		}

		public final Object getItem() {
			return item;
		}
	}

	private final ObjectAdapter adapter;
	private AdapterListener listener;

	public ItemBridgeAdapter(ObjectAdapter adapter) {
		this.adapter = adapter;
		adapter.registerObserver(new ObjectAdapter.DataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public void setAdapterListener(AdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view holder comes from the one presenter, unlike leanback, which picks a presenter
		// per view type through the adapter's presenter selector.
		ViewHolder vh = new ViewHolder(adapter.getPresenter(null).onCreateViewHolder(parent));
		if (listener != null) {
			listener.onCreate(vh);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, int position) {
		vh.item = adapter.get(position);
		adapter.getPresenter(vh.item).onBindViewHolder(vh.holder, vh.item);
		if (listener != null) {
			listener.onBind(vh);
		}
	}

	@Override
	public void onViewRecycled(ViewHolder vh) {
		adapter.getPresenter(vh.item).onUnbindViewHolder(vh.holder);
	}

	@Override
	public int getItemCount() {
		return adapter.size();
	}
}
