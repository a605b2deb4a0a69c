/*
 * Wraps a TimeLabel bound to the host's moment, created once on first attach. Here update does
 * nothing, so this part never writes text to the label.
 */
package yo.lib.yogl.ui.inspector.phone;

import app.display.DisplayObject;

import yo.lib.yogl.ui.TimeLabel;

public class TimePart extends PhoneInspectorPart {
	private TimeLabel myLabel;
	
	@Override
	public void doAttach() {
		if (myLabel != null) return;
		myLabel = new TimeLabel(myHost.getMomentModel().moment);
	}
	
	@Override
	public void doDetach() 
	{
	}
	
	@Override
	public DisplayObject getView()
	{
		return myLabel;
	}

	@Override
	public void update() {
	}

}
