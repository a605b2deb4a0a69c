/*
 * Forwards each click on a category holder's action view to the view model's
 * onCategoryActionClick, reaching it through the holder's fragment.
 */
package yo.host.ui.landscape;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final LandscapeOrganizerFragment.CategoryViewHolder holder;

    ActionClickListener(LandscapeOrganizerFragment.CategoryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.viewModel.onCategoryActionClick();
    }
}
