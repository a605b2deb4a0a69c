/*
 * Base for WaitScreen pages: it keeps attached and complete flags and offers doAttach, doDetach
 * and doTaskChange hooks. WaitScreen drives attach and detach as its visibility changes and
 * forwards task swaps. setComplete signals only on change.
 */
package yo.lib.yogl.ui.screen.wait;

import app.runtime.event.Signal;
import app.task.composite.Task2;
import app.ui.box.LayoutBox;

public class WaitScreenPage extends LayoutBox {
	private boolean myIsComplete = true;
	public Signal onCompleteChange;
	protected WaitScreen myScreen;
	
	protected boolean myIsAttached = false;
	
	public WaitScreenPage (WaitScreen screen) {
		myScreen = screen;
		onCompleteChange = new Signal();
	}
	
	public final void attach () {
		// The flag is set after the hook, so isAttached is still false inside doAttach.
		doAttach();
		myIsAttached = true;
	}
	
	public final void detach () {
		if (!myIsAttached) return;
		myIsAttached = false;
		doDetach();
	}
	
	public boolean isAttached () {
		return myIsAttached;
	}
	
	protected void doAttach() {
		
	}
	
	protected void doDetach() {
		
	}
	
	public void setComplete (boolean value) {
		if (myIsComplete == value) return;
		myIsComplete = value;
		onCompleteChange.dispatch(null);
	}
	
	public boolean isComplete () {
		return myIsComplete;
	}
	
	public void onTaskChange (Task2 task, Task2 oldTask) {
		doTaskChange(task, oldTask);
	}
	
	protected void doTaskChange (Task2 task, Task2 oldTask) {
		
	}
	
	public void setBackground (int color) {
		
	}
}
