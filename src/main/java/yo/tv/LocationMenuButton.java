/*
 * Image button of the location menu whose look follows focus and a hidden flag, with the zoom
 * driven by a ZoomAnimator. A hidden button fades out fully. An unfocused one dims to 0.3 alpha
 * and unzooms, and a focused one becomes fully opaque and zooms. Focus changes and setHidden both
 * rerun the same alpha update.
 */
package yo.tv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import yo.app.R;

public class LocationMenuButton extends ImageButton {
  private boolean hidden = false;
  private final ZoomAnimator focusAnimator = new ZoomAnimator(this, 1.2f, 120);

  public LocationMenuButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.focusAnimator.animateTo(false, true);
    updateAlpha();
  }

  private void updateAlpha() {
    // A hidden button keeps its current zoom; only its alpha changes.
    if (hidden) {
      animate().alpha(0);
      return;
    }
    if (!isFocused()) {
      animate().alpha(0.3f);
      this.focusAnimator.animateTo(false, false);
    }
    else {
      animate().alpha(1f);
      this.focusAnimator.animateTo(true, false);
    }
  }

  private LocationMenuView getMenuView() {
    return (LocationMenuView) getParent();
  }

  @Override
  public View focusSearch(int direction) {
    // Left from any button except delete jumps back to the row selected in the location list,
    // reached through the parent menu view and its navigation fragment.
    if (direction == FOCUS_LEFT && getId() != R.id.delete_button) {
      return getMenuView().getNavigationFragment().getSelectedView();
    }

    return super.focusSearch(direction);
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    updateAlpha();
  }

  public void setHidden(boolean value) {
    // Repeating the current value is ignored, so no animation restarts.
    if (hidden == value) {
      return;
    }

    this.hidden = value;
    updateAlpha();
  }

}
