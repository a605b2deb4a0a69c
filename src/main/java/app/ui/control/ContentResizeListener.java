package app.ui.control;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class ContentResizeListener implements EventListener {

	final ContentControl owner;

	ContentResizeListener(ContentControl owner) {

		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		
		// Resize dispatched during the parent's own layout.
		if (owner.myIsInLayout) return;

		// Update size when size of content updated. 
		owner.invalidate();
	}

}
