/*
 * Scroll listener that freezes the layout of the fragment's categories list while the observed
 * list is dragging or settling, and unfreezes it once scrolling goes idle.
 */
package yo.activity.guide;

import android.support.v7.widget.RecyclerView;

class LayoutFreezeScrollListener extends RecyclerView.OnScrollListener {
    final NewLandscapeFragment.CategoryViewHolder holder;

    final NewLandscapeFragment fragment;

    LayoutFreezeScrollListener(NewLandscapeFragment.CategoryViewHolder holder, NewLandscapeFragment fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // A frozen RecyclerView skips layout passes, so categories does not relayout in the middle
        // of a scroll.
        holder.fragment.categories.setLayoutFrozen(newState != RecyclerView.SCROLL_STATE_IDLE);
    }
}
