/*
 * Click handler for one landscape tile: clears the fragment's pendingRefresh flag and publishes
 * the tapped LandscapeItem as the view model's selected landscape, which its observers then react
 * to.
 */
package yo.activity.guide;

import android.view.View;
import yo.host.ui.landscape.LandscapeItem;

class LandscapeClickListener implements View.OnClickListener {
    final NewLandscapeFragment.LandscapeViewHolder holder;
    final LandscapeItem landscape;

    LandscapeClickListener(NewLandscapeFragment.LandscapeViewHolder holder, LandscapeItem landscape) {
        this.holder = holder;
        this.landscape = landscape;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.pendingRefresh = false;
        holder.fragment.viewModel.setSelectedLandscape(this.landscape);
    }
}
