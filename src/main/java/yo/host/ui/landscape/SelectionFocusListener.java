package yo.host.ui.landscape;

import android.view.View;

/**
 * marks the view as selected while it has focus
 */
class SelectionFocusListener implements View.OnFocusChangeListener {
    final LandscapeOrganizerFragment.ItemViewHolder holder;

    SelectionFocusListener(LandscapeOrganizerFragment.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keeps selected state equal to focus, so selector drawables show focus.
        v.setSelected(hasFocus);
    }
}
