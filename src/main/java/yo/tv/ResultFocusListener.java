/*
 * Copies focus onto the selected state of a results row's title view, so the title's look can
 * follow focus. The holder must be a ResultsRowPresenter.ResultsViewHolder for the cast to work.
 */
package yo.tv;

import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;
import android.widget.TextView;

class ResultFocusListener implements View.OnFocusChangeListener {
    final ResultsRowPresenter presenter;
    final RowPresenter.ViewHolder holder;

    ResultFocusListener(ResultsRowPresenter presenter, RowPresenter.ViewHolder holder) {
        this.presenter = presenter;
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        TextView titleView = ((ResultsRowPresenter.ResultsViewHolder) holder).titleView;
        titleView.setSelected(hasFocus);
    }
}
