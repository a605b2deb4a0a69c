/*
 * Feeds a list page's child pages to its ListView, one row per child in insertion order, showing
 * each child's title and optional icon.
 */
package yo.host.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import yo.app.R;

class HelpItemAdapter extends BaseAdapter {
    final HelpController controller;
    final HelpController.HelpPage page;

    HelpItemAdapter(HelpController controller, HelpController.HelpPage page) {
        this.controller = controller;
        this.page = page;
    }

    /**
     * Only type 1 pages reach this adapter, and initPages gives the root at least two children, so
     * children is non-null here.
     */
    public int getCount() {
        return this.page.children.size();
    }

    public View getView(int index, View view, ViewGroup parent) {
        // A recycled row view is reused; a new row is inflated only when none is supplied.
        if (view == null) {
            view = LayoutInflater.from(this.controller.host.getMainActivity()).inflate(R.layout.help_page_list_item, parent, false);
        }
        HelpController.HelpPage page = getItem(index);
        ((TextView) view.findViewById(R.id.title)).setText(page.title);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        int visibility = View.VISIBLE;
        // A page with no icon takes up no space.
        if (page.iconRes == 0) {
            visibility = View.GONE;
        }
        icon.setVisibility(visibility);
        // Zero means no icon, so the image is set only for a positive resource id.
        if (page.iconRes > 0) {
            icon.setImageResource(page.iconRes);
        }
        return view;
    }

    public HelpController.HelpPage getItem(int position) {
        return this.page.children.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }
}
