/*
 * Base of the inspector's parts. attach stores the host and marks the part attached before
 * doAttach runs, so doAttach can already use myHost. detach runs doDetach and then clears the
 * flag. The host relies on isAttached to detach only the parts still attached.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;

/**
 * One line of the phone inspector: it makes its view on attach and refreshes it on update().
 */
public abstract class PhoneInspectorPart {
	protected PhoneInspector myHost;
	private boolean myIsAttached = false;

	public void attach(PhoneInspector host) {
		myHost = host;
		myIsAttached = true;
		doAttach();
	}

	public void detach() {
		doDetach();
		myIsAttached = false;
	}

	public boolean isAttached() {
		return myIsAttached;
	}

	public abstract void doAttach();

	public abstract void doDetach();

	public abstract DisplayObject getView();

	/**
	 * The colour scheme changed; parts that colour their view themselves follow it here.
	 */
	public void onSchemeChange() {
	}

	public abstract void update();
}
