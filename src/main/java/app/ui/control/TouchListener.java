/*
 * Forwards touch input to a Slider while it is enabled. Down and up events are marked captured and
 * go to onTouchBegan and onTouchEnd; moves go to onTouchMove.
 */
package app.ui.control;

import app.display.TouchInputEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TouchListener implements EventListener {

	final Slider owner;
	
	TouchListener(Slider owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onEvent(Event event) {
		
		if (!owner.enabled) return;

		TouchInputEvent input = (TouchInputEvent) event;
		if (input.isDown()) {
			input.captured = true;
			owner.onTouchBegan(input);
		}
		else if (input.isMove()) {
			owner.onTouchMove(input);
		}
		else if (input.isUp()) {
			input.captured = true;
			owner.onTouchEnd(input);
		}
	}

}
