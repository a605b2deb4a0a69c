package yo.host.ui.landscape;

import android.view.View;

class LandscapeClickListener implements View.OnClickListener {
    final LandscapeOrganizerFragment.CategoryViewHolder holder;
    final LandscapeCategory item;

    LandscapeClickListener(LandscapeOrganizerFragment.CategoryViewHolder holder, LandscapeCategory item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Reports the category bound when this listener was made, so a rebound holder needs a new
        // listener.
        holder.fragment.viewModel.onCategoryClick(item);
    }
}
