/*
 * Presents each search-result row as a single focusable, clickable text line holding the row
 * header's name. The holder gets its focus listener once when built. Each bind sets the text and a
 * fresh click listener for the bound row, because a holder is reused for other rows.
 * ResultsPresenter covers item lists built by an item bridge adapter, giving each newly created
 * item view its click listener.
 */
package yo.tv;

import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One search result per row: the row shows its header title, which scrolls while focused; a click
 * reports the header item to the row's item-clicked listener.
 */
public class ResultsRowPresenter extends RowPresenter {

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // A single line with marquee ellipsizing lets a long name scroll instead of wrapping.
        TextView titleView = new LocationSearchResultTextView(parent.getContext(), null);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setFocusable(true);
        titleView.setClickable(true);
        ResultsViewHolder holder = new ResultsViewHolder(titleView);
        // Set once here rather than on bind, because this listener needs only the holder, not the
        // row.
        titleView.setOnFocusChangeListener(new ResultFocusListener(this, holder));
        return holder;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        Row row = (Row) item;
        ((ResultsViewHolder) vh).titleView.setText(row.getHeaderItem().getName());
        vh.view.setOnClickListener(new ResultClickListener(this, vh, row));
    }

    static class ResultsViewHolder extends RowPresenter.ViewHolder {
        final TextView titleView;

        ResultsViewHolder(TextView titleView) {
            super(titleView);
            this.titleView = titleView;
        }
    }

    /**
     * Wires clicks on the items of a row's item list to the row holder's listener.
     */
    static class ResultsPresenter extends ItemBridgeAdapter.AdapterListener {
        final RowPresenter.ViewHolder rowViewHolder;

        ResultsPresenter(RowPresenter.ViewHolder rowViewHolder) {
            this.rowViewHolder = rowViewHolder;
        }

        @Override
        public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
            viewHolder.itemView.setOnClickListener(new ResultBridgeClickListener(this, viewHolder));
        }
    }
}
