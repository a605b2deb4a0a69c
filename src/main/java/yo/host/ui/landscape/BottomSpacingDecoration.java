package yo.host.ui.landscape;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * item decoration to add bottom spacing to the last item
 */
class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    final LandscapeOrganizerFragment fragment;
    final int bottomSpacing;

    BottomSpacingDecoration(LandscapeOrganizerFragment fragment, int bottomSpacing) {
        this.fragment = fragment;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Check if the current item is the last item
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            // Add spacing to the bottom of the last item
            outRect.bottom = bottomSpacing;
        } else {
            // No spacing for other items
            outRect.bottom = 0;
        }
    }
}
