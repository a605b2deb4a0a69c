/*
 * Calls onCategoryListScrollStart once each time the category list moves into the dragging state.
 */
package yo.host.ui.landscape;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * notifies the view model when the user starts dragging the list
 */
class ScrollStateListener extends RecyclerView.OnScrollListener {
    final LandscapeOrganizerFragment fragment;
    private int lastScrollState;

    ScrollStateListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView view, int state) {
        super.onScrollStateChanged(view, state);
        // A state equal to the last one is skipped; lastScrollState starts at 0, the idle state.
        // For example, idle, dragging, settling, dragging makes two calls.
        if (lastScrollState == state) return;
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
            fragment.viewModel.onCategoryListScrollStart();
        }
        lastScrollState = state;
    }
}
