/*
 * Calls onLandscapeListScrollStart once each time the list moves into the dragging state, reaching
 * the view model through the holder's fragment.
 */
package yo.host.ui.landscape;

import android.support.v7.widget.RecyclerView;

/**
 * notifies the view model when the user starts dragging a category's list
 */
class ScrollIdleListener extends RecyclerView.OnScrollListener {
    final LandscapeOrganizerFragment.CategoryViewHolder itemHolder;
    final LandscapeOrganizerFragment fragment;
    private int lastScrollState;

    ScrollIdleListener(LandscapeOrganizerFragment.CategoryViewHolder itemHolder, LandscapeOrganizerFragment fragment) {
        this.itemHolder = itemHolder;
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        super.onScrollStateChanged(recyclerView, state);
        // lastScrollState starts at 0, the idle state, so a first idle report is skipped. For
        // example, idle, dragging, settling, idle, dragging makes two calls.
        if (lastScrollState == state) return;
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            itemHolder.fragment.viewModel.onLandscapeListScrollStart();
        }
        lastScrollState = state;
    }
}
