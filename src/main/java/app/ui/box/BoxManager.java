/*
 * Collects layout boxes that need validation and validates them later in one deferred pass on the
 * stage's thread. scheduleValidation adds a box to pendingBoxes and defers validationTimer, whose
 * runnable is a ValidateAllBoxesTask. That task takes the set, climbs from each box to its topmost
 * LayoutBox ancestor with findRootBox, and validates that subtree with validateTree, which removes
 * each box it visits from the set. cancelValidation disposes the timer, and the next
 * scheduleValidation creates a new one.
 */
package app.ui.box;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Stage;
import app.thread.DeferredFunction;

import java.util.HashSet;

public class BoxManager {
    final Stage stage;
	HashSet<LayoutBox> pendingBoxes;
	private DeferredFunction validationTimer;
    private Runnable validationRunnable = new ValidateAllBoxesTask(this);

    public BoxManager(Stage stage) {
        this.stage = stage;
    }

	/**
	 * Climbs parent links while they are LayoutBox instances and stops at the first other
	 * container or at null; for box C inside B inside A inside a plain container, it returns A.
	 */
	final LayoutBox findRootBox(LayoutBox box) {
        LayoutBox root = box;
		DisplayContainer c = box;
		while (c != null) {
			c = c.parent;
            if (c instanceof LayoutBox) {
                root = (LayoutBox)c;
            } else {
                return root;
            }
		}
		return root;
	}

    public void cancelValidation() {
        if (validationTimer == null) return;
        validationTimer.dispose();
        validationTimer = null;
    }

    final void validateTree(HashSet<LayoutBox> boxes, LayoutBox rootBox) {
		// The box leaves the set before the disposed and visibility checks, so a hidden or
		// disposed box is dropped from the set without validating, and its subtree is not
		// descended here.
		boxes.remove(rootBox);
		if (rootBox.isDisposed()) return;
		if (!rootBox.myIsContentVisible) return;
		rootBox.validate();
		int n = rootBox.children.size();
		for (int i = 0; i < n; i++) {
			DisplayObject child = rootBox.getChildAt(i);
			if (child instanceof LayoutBox) validateTree(boxes, (LayoutBox)child);
		}
	}

	public void scheduleValidation(LayoutBox box) {
		// Throws unless the thread controller accepts any thread or the caller is the stage's own
		// thread.
		if (!stage.getThreadController().isAnyThread() && Thread.currentThread() != stage.getThreadController().getThread()) {
			throw new RuntimeException("Unexpected thread, myStage.thread=" + stage.getThreadController().getThread() + ", Thread.currentThread()="
					+ Thread.currentThread());
		}
		if (validationTimer == null) validationTimer = new DeferredFunction(validationRunnable, "RsBoxManager.validateAllBoxes()");
		// The task sets pendingBoxes to null when it takes the set, so it is recreated on the next
		// schedule.
		if (pendingBoxes == null) pendingBoxes = new HashSet<LayoutBox>();
		pendingBoxes.add(box);
		validationTimer.defer();
	}
}
