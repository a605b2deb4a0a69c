/*
 * Keeps percent clamped to 0..100 and turns it into bar geometry during layout. Setters that
 * change geometry invalidate, while the color and alpha setters write straight to the quads and
 * skip unchanged values.
 */
package app.ui.control;

import app.display.Quad;
import app.runtime.AppLog;

/**
 * Horizontal progress bar: a track quad with an inset bar whose width follows
 * the percent value.
 */
public class ProgressIndicator extends Control {
	private Quad track;
	private Quad bar;

	private float percent = 0;
	private float inset = 2;

	public ProgressIndicator() {
		super();
		track = new Quad();
		track.setColor(0xffffff);
		track.setSize(4, 4);
		addChild(track);

		bar = new Quad();
		bar.setColor(0x39ee04);
		bar.setSize(4, 4);
		addChild(bar);

		// The default size is 200 by 4, so with the default inset of 2 the bar starts with zero
		// height until the control is made taller.
		setSize(200, 4);
	}

	public void setTrackColor(int value) {
		if (track.getColor() == value)
			return;
		track.setColor(value);
	}

	public void setBarColor(int value) {
		if (bar.getColor() == value)
			return;
		bar.setColor(value);
	}

	public void setInset(float value) {
		if (this.inset == value)
			return;
		this.inset = value;
		invalidate();
	}

	public void setProgress(float value) {
		// NaN is rejected before clamping because every comparison with NaN is false, so it would
		// slip through both clamps.
		if (Float.isNaN(value)) {
			AppLog.error(
					"SimpleProgressIndicator.set-progress(), percent is Float.NaN");
			return;
		}
		value = value < 0 ? 0 : value;
		value = value > 100 ? 100 : value;
		percent = value;
		invalidate();
	}

	@Override
	protected void doLayout() {
		// Example: width 200, inset 2 and percent 50 give a bar width of 200*0.5-4 = 96 at x 2; at
		// percent 0 the max keeps the width at 0 instead of -4.
		float p = percent / 100;
		track.setWidth(getWidth());
		track.setHeight(getHeight());
		bar.setX(inset);
		bar.setY(inset);
		bar.setWidth(Math.max(0, getWidth() * p - inset * 2));
		bar.setHeight(getHeight() - inset * 2);
	}

	public void setTrackAlpha(float value) {
		if (track.getAlpha() == value)
			return;
		track.setAlpha(value);
	}

	public void setBarAlpha(float value) {
		if (bar.getAlpha() == value)
			return;
		bar.setAlpha(value);
	}

}
