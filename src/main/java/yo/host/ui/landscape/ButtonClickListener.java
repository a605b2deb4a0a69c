/*
 * Forwards each click on a category holder's button to the view model's onCategoryButtonClick,
 * through the holder's fragment; the clicked view is not read.
 */
package yo.host.ui.landscape;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final LandscapeOrganizerFragment.CategoryViewHolder holder;

    ButtonClickListener(LandscapeOrganizerFragment.CategoryViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.viewModel.onCategoryButtonClick();
    }
}
