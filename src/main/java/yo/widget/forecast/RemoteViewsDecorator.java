/*
 * Hook that lets the controller add click handlers and controls to freshly built views.
 */
package yo.widget.forecast;

import android.widget.RemoteViews;

public interface RemoteViewsDecorator {
    void decorateViews(RemoteViews views);
}
