/*
 * Forwards a click on an item view inside a results row to the row's item click listener. It
 * passes the clicked item's presenter holder and item along with the row holder and row. Nothing
 * happens when no listener is set.
 */
package yo.tv;

import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.view.View;

class ResultBridgeClickListener implements View.OnClickListener {
    final ResultsRowPresenter.ResultsPresenter presenter;
    final ItemBridgeAdapter.ViewHolder holder;

    ResultBridgeClickListener(ResultsRowPresenter.ResultsPresenter presenter, ItemBridgeAdapter.ViewHolder holder) {
        this.presenter = presenter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (presenter.rowViewHolder.getOnItemViewClickedListener() != null) {
            presenter.rowViewHolder.getOnItemViewClickedListener().onItemClicked(
                    holder.getViewHolder(), holder.getItem(), presenter.rowViewHolder, presenter.rowViewHolder.getRow());
        }
    }
}
