/*
 * Runs the BoxManager's deferred validation pass on the stage thread. It takes the pending set and
 * then repeatedly picks one box, finds its root box and validates that whole tree. Validating the
 * tree removes every box visited from the set, so one pick can clear many entries.
 */
package app.ui.box;

import app.runtime.AppLog;

import java.util.HashSet;
import java.util.Iterator;

class ValidateAllBoxesTask implements Runnable {

	final BoxManager manager;
	ValidateAllBoxesTask(BoxManager manager) {
		this.manager = manager;
	}
	@Override
	public void run() {                  
		if (!manager.stage.getThreadController().isOnThread()) throw new RuntimeException("Bad thread");
		if (manager.pendingBoxes == null) return;
		HashSet<LayoutBox> boxes = manager.pendingBoxes;
		// Boxes invalidated during this pass go into a new set, which the next deferred run
		// handles.
		manager.pendingBoxes = null;
		// at most 200 passes, guards against boxes that keep invalidating each other
		int n = 200;
		int startCount = boxes.size();
		while (!boxes.isEmpty()) {
			Iterator<LayoutBox> i = boxes.iterator();
			LayoutBox m = i.next();
			boxes.remove(m);
			LayoutBox controlRoot = manager.findRootBox(m);
			manager.validateTree(boxes, controlRoot);
			n--;
			int count = 200 - n;
			// Asserts when the passes exceed the starting set size by more than 30, for example
			// more than 40 passes for 10 boxes.
			if (count > startCount + 30) {
				AppLog.assertFail("RsBoxManager.validateAllControls(), too many iterations, count=" + count
						+ ", startCount=" + startCount);
			}
			if (n == 0) {
				AppLog.error("RsBoxManager.validateAllBoxes(), infinite loop, after " + 200 + " attempts, terminated");
				break;
			}
		}
	}
}
