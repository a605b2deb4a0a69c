/*
 * Base for images whose children are arranged by layout, which each size setter calls after
 * storing the new value. A subclass must override layout, or the first resize throws.
 */
package app.ui.box;

import app.display.DisplayContainer;

public class SizeableImage extends DisplayContainer {
	protected float width;
	protected float height;

	protected void layout() {
		throw new RuntimeException("override SizeableImage.layout() method");
	}

	public float getHeight() {
		return height;
	}
	
	public float getWidth() {
		return width;
	}

	public void setHeight(float value) {
		if (height == value) return;
		height = value;
		layout();
	}
	
	/**
	 * Unlike the single-axis setters, this runs layout even when the size is unchanged.
	 */
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		layout();
	}
	
	public void setWidth(float value) {
		if (width == value) return;
		width = value;
		layout();
	}

}
