/*
 * RecyclerView adapter for a navigation list of locations, where each row shows a label plus a
 * home icon on header items. Clicks go to the NavigationFragment through
 * NavigationItemClickListener. Focus changes go through NavigationFocusListener, which also calls
 * the focus listener the inflated row already had. The list passed in is used directly and edited
 * in place by insertItem, removeItem and moveItem, each of which notifies the RecyclerView.
 */
package yo.tv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationViewHolder> {
    final NavigationFragment navigator;
    private List<NavigationItem> items;
    private View.OnFocusChangeListener itemFocusListener = new NavigationFocusListener(this);
    /**
     * Focus listener found on the most recently inflated row; NavigationFocusListener chains to
     * it.
     */
    View.OnFocusChangeListener originalFocusListener;

    public LocationListAdapter(NavigationFragment navigator, List<NavigationItem> items) {
        this.navigator = navigator;
        this.items = items;
    }

    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        NavigationItem item = items.get(position);
        // INVISIBLE rather than GONE keeps the icon's space, so labels line up the same way in
        // every row.
        holder.icon.setVisibility(item.header ? View.VISIBLE : View.INVISIBLE);
        holder.label.setText(item.toString());
        // A new click listener is made on each bind because holders are recycled, which ties the
        // row to the item it shows now.
        holder.itemView.setOnClickListener(new NavigationItemClickListener(this, item));
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.navigation_location_item, parent, false);
        originalFocusListener = view.getOnFocusChangeListener();
        view.setOnFocusChangeListener(itemFocusListener);
        return new LocationViewHolder(view);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public TextView label;

        public LocationViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.location_home_icon);
            label = (TextView) view.findViewById(R.id.location_label);
        }
    }

    public void insertItem(NavigationItem item, int index) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void removeItem(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }

    public void moveItem(int from, int to) {
        if (to == from) return;
        NavigationItem item = items.get(from);
        items.remove(from);
        // The target index is counted before the removal, so a forward move lands one place
        // earlier. For example, moving from 1 to 4 removes index 1 and inserts at 3.
        int addAt = to > from ? to - 1 : to;
        items.add(addAt, item);
        notifyItemMoved(from, addAt);
    }

    public List<NavigationItem> getItems() {
        return items;
    }

    public int indexOfLocation(String locationId) {
        int n = items.size();
        for (int i = 0; i < n; i++) {
            NavigationItem item = items.get(i);
            // The comparison is null-safe, so a null id matches an item whose id is null. The
            // method returns -1 when nothing matches.
            if (GeneralUtils.equalsNullSafe(item.locationId, locationId)) return i;
        }
        return -1;
    }

    public static class NavigationItem {
        public String locationId, name;
        public boolean header;

        public NavigationItem(String locationId) {
            this.locationId = locationId;
        }

        public LocationInfo getLocationInfo() {
            // Header items have no entry in the info collection.
            if (isHeader()) return null;
            return LocationInfoCollection.geti().get(locationId);
        }

        public String getDisplayName() {
            // An explicit name wins; otherwise the name is read from the shared
            // LocationInfoCollection entry for this id.
            if (name != null) return name;
            LocationInfo info = getLocationInfo();
            return info.getName();
        }

        public boolean isHeader() {
            // An id counts as a header only when # is its first character, as in "#x".
            return locationId.indexOf("#") == 0;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }
}
