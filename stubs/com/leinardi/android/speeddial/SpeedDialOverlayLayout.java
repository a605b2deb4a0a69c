/*
 * Stand-in for the speed-dial library's overlay (the served versions need androidx): a plain
 * layout shown behind the open speed dial.
 */
package com.leinardi.android.speeddial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SpeedDialOverlayLayout extends FrameLayout {
	public SpeedDialOverlayLayout(Context context) {
		super(context);
	}

	public SpeedDialOverlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
