/*
 * Supplies the picker dialog's rows. Each row shows a widget kind's title and its preview, which
 * Picasso scales to fit a box one list item tall and 100dp wide while keeping the preview's aspect
 * ratio. The list is untyped, and its items are cast to WidgetPicker.WidgetType.
 */
package yo.host.widget.config;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.ui.widget.DensityUtil;
import yo.app.R;

class WidgetTypeAdapter extends BaseAdapter {

    private final WidgetPicker config;
    private final List types;
    private final LayoutInflater inflater;
    private final Activity activity;

    WidgetTypeAdapter(WidgetPicker config, List types, LayoutInflater inflater, Activity activity) {
        super();
        this.config = config;
        this.types = types;
        this.inflater = inflater;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int index) {
        return types.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The row position doubles as the item id.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View v = convertView;
        // Recycled rows are reused, and only new rows are inflated. Every field is reset below, so
        // reuse shows no stale content.
        if (v == null) {
            v = inflater.inflate(R.layout.widget_select_list_item, parent, false);
        }
        WidgetPicker.WidgetType type = (WidgetPicker.WidgetType) getItem(index);
        TextView titleOutput = (TextView) v.findViewById(R.id.title);
        titleOutput.setText(type.title);
        ImageView imageOut = (ImageView) v.findViewById(R.id.image);
        // The drawable is loaded only to read its intrinsic size for the scaling below.
        Drawable d = ContextCompat.getDrawable(activity, type.previewRes);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.list_item_height);
        int width = DensityUtil.dpToPx(activity, 100);
        float yScale = (float) height / d.getIntrinsicHeight();
        float xScale = (float) width / d.getIntrinsicWidth();

        // Fit the preview into the item box, keeping its aspect ratio
        if (yScale < xScale) {
            width  = Math.round(yScale * d.getIntrinsicWidth());
        } else {
            height = Math.round(xScale * d.getIntrinsicHeight());
        }
        Picasso.with(activity).load(type.previewRes).resize(width, height).into(imageOut);
        return v;
    }
}
