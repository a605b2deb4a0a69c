/*
 * Click listener for an error view's action button; each click goes to the view model's
 * onErrorActionClick through the holder's fragment.
 */
package yo.host.ui.landscape;

import android.view.View;

class ActionButtonClickListener implements View.OnClickListener {
    final LandscapeOrganizerFragment.ErrorViewHolder holder;

    ActionButtonClickListener(LandscapeOrganizerFragment.ErrorViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.fragment.viewModel.onErrorActionClick();
    }
}
