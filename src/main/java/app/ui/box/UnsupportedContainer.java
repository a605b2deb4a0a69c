/*
 * A container whose unsupportedOperation always throws NullPointerException, because throw null
 * throws that.
 */
package app.ui.box;

import app.display.DisplayContainer;

public class UnsupportedContainer extends DisplayContainer {
	
	public UnsupportedContainer() {
	}
	
	public void unsupportedOperation() {
		throw null;
	}
	
}
