/*
 * Pairs a container with an optional anchor child. addToTarget puts a child into the container at
 * the anchor's current index, or appends it when there is no anchor or the anchor is not a child.
 * If there is no target, it logs an error and adds nothing.
 */
package app.ui.box;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.AppLog;

public class TargetAndAnchor {
	public DisplayContainer target;
	public DisplayObject anchor;
	public TargetAndAnchor() {
		this(null, null);
	}
    public TargetAndAnchor(DisplayContainer t, DisplayObject n) {
		target = t;
		anchor = n;
	}
    
    public void addToTarget(DisplayObject child) {
    	if(target == null) {
    		AppLog.error("TargetAndAnchor.add(), target missing");
    		return;
    	}
    	int index = anchor != null ? target.children.indexOf(anchor) : -1;
    	if(index == -1) {
    		target.addChild(child);
    	} else {
    		target.addChildAt(child, index);
    	}
    }
}
