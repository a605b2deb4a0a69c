/*
 * Event named "rsControl" that carries the control it reports on.
 */
package app.ui.control;

import app.runtime.event.Event;

public class ControlEvent extends Event {

	public final Control control;
	
	public ControlEvent(Control control) {
		
		super("rsControl");
		
		this.control = control;
	}

}
