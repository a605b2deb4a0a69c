// Stand-in for the leanback library (android.support.v17.leanback, not served): a vertical RecyclerView list that the D-pad moves through.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalGridView extends RecyclerView {
	private boolean scrollEnabled = true;
	private boolean focusSearchDisabled;
	private boolean pruneChild = true;
	private ItemAnimator itemAnimator;

	public VerticalGridView(Context context) {
		this(context, null);
	}

	public VerticalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context) {
			@Override
			public boolean canScrollVertically() {
				return scrollEnabled;
			}
		});
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public void setItemAnimator(ItemAnimator animator) {
		itemAnimator = animator;
		super.setItemAnimator(animator);
	}

	/** Off: children move to their new places at once. */
	public void setAnimateChildLayout(boolean animate) {
		super.setItemAnimator(animate ? itemAnimator : null);
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	public void setFocusSearchDisabled(boolean disabled) {
		focusSearchDisabled = disabled;
		setDescendantFocusability(disabled ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
	}

	/** Off: views scrolled out are kept (the item cache grows to hold them). */
	public void setPruneChild(boolean prune) {
		pruneChild = prune;
		setItemViewCacheSize(prune ? 2 : Integer.MAX_VALUE / 2);
	}

	public void setChildrenVisibility(int visibility) {
		// Only the children present now change; leanback also applies the visibility to children
		// laid out later.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}

	@Override
	public View focusSearch(View focused, int direction) {
		return focusSearchDisabled ? focused : super.focusSearch(focused, direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return scrollEnabled && super.onInterceptTouchEvent(e);
	}
}
