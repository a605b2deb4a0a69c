/*
 * Base for content drawn over a lit window; it returns true from handleWindowTap to consume a tap.
 */
package yo.lib.yogl.town.house.window;

import app.ui.box.LayoutBox;

public abstract class WindowBox extends LayoutBox {
	protected Window myWindow;
	
	public WindowBox(Window window) {
		myWindow = window;
	}

	abstract public void attach();
	
	abstract public void detach();
	
	public boolean handleWindowTap(boolean lightOn) {
		return false;
	}
}
