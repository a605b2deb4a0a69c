/*
 * Base class for sky boxes that lets subclasses react to SkyModel changes through doSkyChange().
 * It subscribes to the model only while its content is visible and unsubscribes on dispose. The
 * model and stage model are reached through the owning Sky.
 */
package yo.lib.yogl.stage.sky;

import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.ui.box.LayoutBox;

import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.sky.model.SkyModel;

/**
 * A box of the sky (stars, clouds, lightning, planes). Sky model changes reach doSkyChange only
 * while the box content is visible.
 */
public class SkyPartBox extends LayoutBox {
	protected Sky mySky;
	private boolean myIsListening = false;

	private EventListener onSkyChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			doSkyChange((ValueEvent) e);
		}
	};

	public SkyPartBox(Sky sky) {
		mySky = sky;
	}

	public SkyModel getSkyModel() {
		return mySky.getModel();
	}

	public YoStageModel getStageModel() {
		// Reads the stage model through the sky model on each call.
		return mySky.getModel().stageModel;
	}

	/**
	 * Gives every child box this box's size.
	 */
	protected void layoutExpandChildren() {
		int n = children.size();
		for (int i = 0; i < n; i++) {
			DisplayObject child = getChildAt(i);
			// Only LayoutBox children are resized; other display objects keep their size.
			if (child instanceof LayoutBox) ((LayoutBox) child).setSize(getWidth(), getHeight());
		}
	}

	@Override
	protected void setContentVisible(boolean value) {
		// Returns early when unchanged so listening is not toggled twice.
		if (myIsContentVisible == value) return;
		super.setContentVisible(value);
		setListening(value);
	}

	private void setListening(boolean value) {
		// The flag keeps the listener from being added twice or removed when not added.
		if (myIsListening == value) return;
		myIsListening = value;
		if (value) getSkyModel().onChange.add(onSkyChange);
		else getSkyModel().onChange.removeListener(onSkyChange);
	}

	@Override
	protected void doDispose() {
		// Unsubscribes before the base dispose so a disposed box gets no more changes.
		setListening(false);
		super.doDispose();
	}

	/**
	 * Does nothing here; subclasses override it.
	 */
	protected void doSkyChange(ValueEvent e) {
	}
}
