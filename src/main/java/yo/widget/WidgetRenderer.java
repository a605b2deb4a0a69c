/*
 * Base class for drawing a widget into RemoteViews: subclasses supply onStart, onStop and
 * fillViews, and start marks the renderer active before calling onStart.
 */
package yo.widget;

import android.support.annotation.IdRes;
import android.widget.RemoteViews;

abstract public class WidgetRenderer {
    protected PreviewWidget controller;
    protected boolean active;

    public WidgetRenderer(PreviewWidget controller_) {
        controller = controller_;
    }

    public void start() {
        active = true;
        onStart();
    }

    public void updateViews(RemoteViews views) {
        fillViews(views);
    }

    abstract protected void onStart();

    public void stop() {
        onStop();
    }

    protected abstract void fillViews(RemoteViews views);

    protected abstract void onStop();

    protected void setText(RemoteViews views, @IdRes int id, String text) {
        views.setTextViewText(id, text);
        setTextColor(views, id);
    }

    protected void setTextColor(RemoteViews views, @IdRes int id) {
        // OR-ing with 0xff000000 forces full opacity: a textColor of 0x00336699 becomes
        // 0xff336699.
        views.setTextColor(id, controller.getWidgetSettings().textColor | 0xff000000);
    }
}
