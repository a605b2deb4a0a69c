/*
 * Ends a slide when its tween finishes: clears running, dispatches the completion event, and in
 * mode 2 hides the target only after the listeners have run.
 */
package app.ui.box;

import app.tween.TweenEvent;
import app.tween.TweenListener;

class SlideEndListener extends TweenListener {
	
		final SlideController controller;
		
		SlideEndListener(SlideController controller) {
			this.controller = controller;
		}
		
		@Override
		public void onFinish(TweenEvent e) {

			controller.running = false;
			controller.taskQueue.dispatch(controller.slideTask);
			if (controller.mode == 2)
				controller.target.setVisible(false);
		}
	}
