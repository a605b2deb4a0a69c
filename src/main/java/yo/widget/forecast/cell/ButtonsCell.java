/*
 * Renders a fixed buttons layout as a cell, reusing DayCell's background handling, then lets an
 * optional decorator add its own views or actions. Without a decorator, the layout is returned
 * with only its background applied.
 */
package yo.widget.forecast.cell;

import android.widget.RemoteViews;

import yo.app.R;
import yo.widget.forecast.RemoteViewsDecorator;

public class ButtonsCell extends DayCell {

    private RemoteViewsDecorator listener;

    public ButtonsCell() {
        super();
    }

    @Override
    public RemoteViews getRemoteViews() {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.forecast_buttons_cell_layout);

        applyIcon(rv, false);
        if (listener != null) {
            listener.decorateViews(rv);
        }

        return rv;
    }

    public void setListener(RemoteViewsDecorator listener) {
        this.listener = listener;
    }
}
