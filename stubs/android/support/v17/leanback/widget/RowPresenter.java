// Stand-in for the leanback library (android.support.v17.leanback, not served): presenter of a whole row; its view holder knows its row and the click listener.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class RowPresenter extends Presenter {
	public static class ViewHolder extends Presenter.ViewHolder {
		Row row;
		OnItemViewClickedListener onItemViewClickedListener;

		public ViewHolder(View view) {
			super(view);
		}

		public final Row getRow() {
			return row;
		}

		public final OnItemViewClickedListener getOnItemViewClickedListener() {
			return onItemViewClickedListener;
		}

		public final void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
			onItemViewClickedListener = listener;
		}
	}

	protected abstract ViewHolder createRowViewHolder(ViewGroup parent);

	protected void onBindRowViewHolder(ViewHolder vh, Object item) {
	}

	@Override
	public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// The row view holder is returned as is, where leanback may wrap it in a container that
		// shows the row's header.
		return createRowViewHolder(parent);
	}

	@Override
	public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		ViewHolder vh = (ViewHolder) viewHolder;
		vh.row = (Row) item;
		onBindRowViewHolder(vh, item);
	}
}
