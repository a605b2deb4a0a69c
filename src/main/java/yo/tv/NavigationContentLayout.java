/*
 * Linear layout that lets the navigation fragment override focus handling through two optional
 * listeners. Focus search asks the search listener first and keeps the default result when the
 * listener returns null. When a child focus listener is set, focus entering the descendants is
 * handed entirely to it. That listener also hears of each child focus request after the default
 * handling.
 */
package yo.tv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NavigationContentLayout extends LinearLayout {
  private ChildFocusListener childFocusListener;
  private FocusSearchListener focusSearchListener;

  public NavigationContentLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public View focusSearch(View focused, int direction) {
    if (this.focusSearchListener != null) {
      View result = this.focusSearchListener.onFocusSearch(focused, direction);
      if (result != null) return result;
    }
    return super.focusSearch(focused, direction);
  }

  @Override
  protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
    boolean result = false;
    // With a child focus listener set, the default descendant search is skipped, so the listener
    // alone decides which child takes focus and what is returned.
    if (this.childFocusListener != null) {
      result = this.childFocusListener.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
    else {
      result = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
    return result;
  }

  @Override
  public void requestChildFocus(View child, View focused) {
    // The superclass runs first, so the layout has taken the new focused child before the listener
    // is called.
    super.requestChildFocus(child, focused);
    if (this.childFocusListener != null) {
      this.childFocusListener.onRequestChildFocus(child, focused);
    }
  }

  /**
   * Passing null restores the default behaviour for both child focus hooks.
   */
  public void setOnChildFocusListener(ChildFocusListener listener) {
    this.childFocusListener = listener;
  }

  public void setOnFocusSearchListener(FocusSearchListener listener) {
    this.focusSearchListener = listener;

  }

  public interface ChildFocusListener {
    void onRequestChildFocus(View child, View focused);

    boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect);
  }

  public interface FocusSearchListener {
    View onFocusSearch(View focused, int direction);
  }
}
