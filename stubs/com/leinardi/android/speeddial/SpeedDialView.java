/*
 * Stand-in for the speed-dial library's view (the served versions need androidx): a main button
 * with a column of action buttons above it. A tap on an action reports it; opening and closing
 * shows or hides the actions and the overlay and reports the toggle.
 */
package com.leinardi.android.speeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SpeedDialView extends LinearLayout {
	private final ImageView mainFab;
	private final List<SpeedDialActionItem> actionItems = new ArrayList<>();
	private SpeedDialOverlayLayout overlayLayout;
	private OnActionSelectedListener actionSelectedListener;
	private OnChangeListener changeListener;
	private int openedColor;
	private int closedColor;
	private boolean open;

	public SpeedDialView(Context context) {
		this(context, null);
	}

	public SpeedDialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mainFab = new ImageView(context);
		// The main button gets no click listener, so a tap neither toggles the dial nor calls
		// onMainActionSelected, as the library's main button does.
		addView(mainFab);
	}

	public View getMainFab() {
		return mainFab;
	}

	public void setMainFabOpenedBackgroundColor(int color) {
		openedColor = color;
	}

	public void setMainFabClosedBackgroundColor(int color) {
		closedColor = color;
		mainFab.setBackgroundColor(color);
	}

	public void setOverlayLayout(SpeedDialOverlayLayout overlayLayout) {
		// Only stored here, while the library also hides the overlay at first and closes the dial
		// when the overlay is tapped.
		this.overlayLayout = overlayLayout;
	}

	public void setOnActionSelectedListener(OnActionSelectedListener listener) {
		actionSelectedListener = listener;
	}

	public void setOnChangeListener(OnChangeListener listener) {
		changeListener = listener;
	}

	public List<SpeedDialActionItem> getActionItems() {
		return actionItems;
	}

	/**
	 * Adds an action button above the main button, in the order added.
	 */
	public void addActionItem(SpeedDialActionItem item) {
		actionItems.add(item);
		ImageView fab = new ImageView(getContext());
		fab.setImageResource(item.getFabImageResource());
		fab.setBackgroundColor(item.getFabBackgroundColor());
		fab.setContentDescription(item.getLabel());
		fab.setVisibility(open ? VISIBLE : GONE);
		fab.setOnClickListener(new ActionClickListener(item));
		addView(fab, getChildCount() - 1);
	}

	public void clearActionItems() {
		actionItems.clear();
		while (getChildCount() > 1) {
			removeViewAt(0);
		}
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		toggle(true);
	}

	public void close() {
		toggle(false);
	}

	private void toggle(boolean open) {
		if (this.open == open) {
			return;
		}
		this.open = open;
		for (int i = 0; i < getChildCount() - 1; i++) {
			getChildAt(i).setVisibility(open ? VISIBLE : GONE);
		}
		mainFab.setBackgroundColor(open ? openedColor : closedColor);
		if (overlayLayout != null) {
			overlayLayout.setVisibility(open ? VISIBLE : GONE);
		}
		if (changeListener != null) {
			changeListener.onToggleChanged(open);
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		close();
		setVisibility(GONE);
	}

	private class ActionClickListener implements OnClickListener {
		private final SpeedDialActionItem item;

		ActionClickListener(SpeedDialActionItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (actionSelectedListener == null || !actionSelectedListener.onActionSelected(item)) {
				close();
			}
		}
	}

	public interface OnActionSelectedListener {
		boolean onActionSelected(SpeedDialActionItem actionItem);
	}

	public interface OnChangeListener {
		boolean onMainActionSelected();

		void onToggleChanged(boolean isOpen);
	}
}
