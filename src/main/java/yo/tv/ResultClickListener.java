/*
 * Forwards a click on a whole results row to the row's item click listener. The row's header item
 * is passed as the clicked item, and that is the SearchResultItem which LocationSearchFragment
 * casts and reads. Nothing happens without a listener.
 */
package yo.tv;

import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

class ResultClickListener implements View.OnClickListener {
    final ResultsRowPresenter presenter;
    final RowPresenter.ViewHolder holder;
    final Row row;

    ResultClickListener(ResultsRowPresenter presenter, RowPresenter.ViewHolder holder, Row row) {
        this.presenter = presenter;
        this.holder = holder;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (holder.getOnItemViewClickedListener() != null) {
            holder.getOnItemViewClickedListener().onItemClicked(holder, row.getHeaderItem(), holder, row);
        }
    }
}
