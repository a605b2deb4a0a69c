package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Invalidates the owning LayoutControl when a child control resizes.
 */
class ChildResizeListener implements EventListener {

	final LayoutControl owner;
	
	ChildResizeListener(LayoutControl owner) {
		
		this.owner = owner;
	}
	
	@Override
	public void onEvent(Event event) {
		
		// Resize dispatched during the parent's own layout.
		if (owner.inLayout) return;

		// Update size when size of children updated. 
		owner.invalidate();
	}

}
