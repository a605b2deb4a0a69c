/*
 * Sets a ListView's layout height to its padding plus the measured height of every adapter row
 * plus the dividers between rows.
 */
package app.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper
{
    public static void setHeightToChildren(ListView view)
    {
        final ListAdapter adapter = view.getAdapter();
        // With no adapter the current height is left unchanged.
        if (adapter == null)
            return;

        int height = view.getPaddingTop() + view.getPaddingBottom();

        for (int i = 0; i < adapter.getCount(); i++)
        {
            // Each row is built fresh with no recycled view, so the cost grows with the adapter's
            // size.
            final View child = adapter.getView(i, null, view);

            if (child instanceof ViewGroup)
                child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // whatever the list's width.
            child.measure(0, 0);
            height += child.getMeasuredHeight();
        }

        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Dividers sit only between rows: 3 items with a 2px divider add 4px. An empty adapter
        // adds no divider.
        params.height = height + (view.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

        view.setLayoutParams(params);
    }
}
