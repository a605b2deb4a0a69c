/*
 * Location list label that zooms and fades in when selected, and shrinks back to a minimum alpha
 * of 0.3 when deselected.
 */
package yo.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LocationNavigationTextView extends TextView {
  private final ZoomAnimator focusAnimator = new ZoomAnimator(this, 1.4f, 120);
  private boolean selected;

  public LocationNavigationTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.focusAnimator.alphaEnabled = true;
    this.focusAnimator.minAlpha = 0.3f;
    this.focusAnimator.animateTo(false, true);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // With the pivot at the left edge and the vertical middle, the label stays anchored left while
    // it zooms; a view 45 px high gets pivot y 22.
    if (changed) {
      setPivotX(0);
      setPivotY(getMeasuredHeight() / 2);
    }
  }

  @Override
  public void setSelected(boolean value) {
    // Selection is kept in this view's own field, and repeated values are ignored, so the animator
    // runs only on a real change.
    if (selected == value) {
      return;
    }

    this.selected = value;
    this.focusAnimator.animateTo(value, false);
  }

}
