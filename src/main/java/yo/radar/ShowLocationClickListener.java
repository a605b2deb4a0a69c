/*
 * Click handler that asks StoreLinks to open a promo from the fragment's activity, passing the
 * fixed argument 3.
 */
package yo.radar;

import android.view.View;

import yo.host.dialogs.StoreLinks;

class ShowLocationClickListener implements View.OnClickListener {
    private final RadarFragment fragment;

    ShowLocationClickListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        StoreLinks.openPromo(fragment.getActivity(), 3);
    }
}
