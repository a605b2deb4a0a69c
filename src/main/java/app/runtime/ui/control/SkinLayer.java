/*
 * Wraps one image, resizes it to the layer in layout and tints it from named UI manager
 * properties. While on a stage it listens to the manager's changeEvent and reapplies the scheme on
 * each change. Setting a property name applies it at once when the layer is staged, and
 * doStageAdded applies it on arrival.
 */
package app.runtime.ui.control;

import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;
import app.ui.box.SizeableImage;
import app.ui.control.UiManager;

/**
 * A control skin made of one image stretched to the control's size. Its colour and alpha come
 * from the UI manager's properties under the names given, read again on each scheme change.
 */
public class SkinLayer extends SizeableImage {

	protected final DisplayObject myImage;
	private String myColorProperty;
	private String myAlphaProperty;

	/**
	 * One listener instance is kept in a field, so the same object added on stage entry can be
	 * removed on exit.
	 */
	private final EventListener onSchemeChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			applyScheme();
		}
	};

	public SkinLayer(DisplayObject image) {
		myImage = image;
		addChild(image);
	}

	public void setColorProperty(String name) {
		myColorProperty = name;
		applyScheme();
	}

	public void setAlphaProperty(String name) {
		myAlphaProperty = name;
		applyScheme();
	}

	@Override
	protected void layout() {
		DisplayUtil.setSize(myImage, width, height);
	}

	@Override
	protected void doStageAdded() {
		super.doStageAdded();
		stage.getKeyHandler().changeEvent.add(onSchemeChange);
		applyScheme();
	}

	@Override
	protected void doStageRemoved() {
		// Unsubscribes before calling the base, through the same stage the listener was added on.
		stage.getKeyHandler().changeEvent.removeListener(onSchemeChange);
		super.doStageRemoved();
	}

	/**
	 * Colour and alpha of the image for the current scheme; a property the manager lacks leaves
	 * the image as it is.
	 */
	protected void applyScheme() {
		// Off stage there is no manager to read; the values are applied later by doStageAdded.
		if (stage == null) {
			return;
		}
		UiManager manager = stage.getKeyHandler();
		if (myColorProperty != null) {
			int color = manager.getIntProperty(myColorProperty);
			if (color != -1) {
				myImage.setColor(color);
			}
		}
		if (myAlphaProperty != null) {
			float alpha = manager.getFloatProperty(myAlphaProperty);
			if (!Float.isNaN(alpha)) {
				myImage.setAlpha(alpha);
			}
		}
	}

}
