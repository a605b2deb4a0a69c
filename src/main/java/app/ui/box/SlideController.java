/*
 * Slides a target across the nearest edge of its owner LayoutBox with a tween of duration 450 on x
 * or y, and signals completion through taskQueue. startSlide measures the gap from the target to
 * each owner edge and picks the smallest. In mode 1 it moves the target just past that edge and
 * tweens it back; in other modes it tweens the target out past the edge. SlideEndListener then
 * clears running, dispatches the reused slideTask, and hides the target in mode 2. setOwner must
 * be called before startSlide reaches the edge checks.
 */
package app.ui.box;

import app.display.DisplayObject;
import app.runtime.event.Event;
import app.runtime.event.Signal;
import app.tween.Tween;

public class SlideController  {

	public class SlideControllerTask extends Event {
		
		public SlideController outer = SlideController.this;

		public SlideControllerTask() {
			super("DobSlideController");
		}
	}

	private LayoutBox owner;
	
	private Tween tween;
	
	public Signal taskQueue;
	
	int mode;
	
	boolean running;
	
	SlideControllerTask slideTask;
	
    DisplayObject target;
    
    public SlideController(DisplayObject target) {
    	taskQueue = new Signal();
    	
    	mode = 1;
    	
    	running = false;
    	
    	slideTask = new SlideControllerTask();
    	
    	this.target = target;
    }
	
	public boolean isRunning() {
		return running;
	}
	
	public void startSlide() {
		
		if ( (tween != null) && tween.isRunning() )
			tween.cancel();
		
		// Off stage there is nothing to animate, so completion is signalled at once and running
		// stays unchanged.
		if (target.stage == null) {
			taskQueue.dispatch(slideTask);
			return;
		}
		
		running = true;
		
		DisplayObject dbo = target;
		
		// directions:
		// 1 - left, 2 - right, 3 - up, 4 - down 
		int firstDirection = 1;
		float firstXWhere = 0;
		float firstYWhere = 0;
		
		// where is allmost nearest to parents edges:
		float whereIsAlmostNearest = 0;
		
		// left compare
		whereIsAlmostNearest = dbo.getX();
		firstDirection = 1;
		firstXWhere = 0 - ( dbo.getX() + DisplayUtil.getWidthOf(dbo) );
		firstYWhere = dbo.getY();
		
		// right compare
		float whereIsAlmostNearestRightComare = (owner.getWidth() - (dbo.getX() + DisplayUtil.getWidthOf(dbo)));
		// Strict comparisons keep the earlier edge on ties, in the order left, right, top, bottom.
		// For an owner of 400x300 and a 100x50 target at (50,100), the gaps are 50, 250, 100 and
		// 150, so the target goes left to x = -150.
		if (whereIsAlmostNearestRightComare < whereIsAlmostNearest) {
			whereIsAlmostNearest = whereIsAlmostNearestRightComare;
			firstXWhere = owner.getWidth();
			firstYWhere = dbo.getY();
			firstDirection = 2;
		}
		
		// up compare
		float whereIsAlmostNearestTopComare = dbo.getY();
		if (whereIsAlmostNearestTopComare < whereIsAlmostNearest) {
			whereIsAlmostNearest = whereIsAlmostNearestTopComare;
			firstXWhere = dbo.getX();
			firstYWhere = 0 - (dbo.getY() + DisplayUtil.getHeightOf(dbo));
			firstDirection = 3;
		}
		
		// down compare
		float whereIsAlmostNearestBottomComare = (owner.getHeight() - (dbo.getY() + DisplayUtil.getHeightOf(dbo)));
		if (whereIsAlmostNearestBottomComare < whereIsAlmostNearest) {
			firstXWhere = dbo.getX();
			firstYWhere = owner.getHeight();
			firstDirection = 4;
		}
		
		
		
		boolean vertical = true;
		if (firstDirection == 1 || firstDirection == 2)
			vertical = false;
		
		// Mode 1 swaps the values: the target jumps offscreen, and its original position becomes
		// the tween's end value.
		if (mode == 1) {
			if (vertical) {
				float value = dbo.getY();
				dbo.setY(firstYWhere);
				firstYWhere = value;
			} else {
				float value = dbo.getX();
				dbo.setX(firstXWhere);							
				firstXWhere = value;					
			}					
		}
		
		
		
		
		// if the tween is already created - cancel it
		if (this.tween != null)
			this.tween.cancel();
		
		String prop;
		float to;
		if (vertical) {
			prop = "y";
			to = firstYWhere;
		} else {
			prop = "x";
			to = firstXWhere;
		}
		
		this.tween = Tween.create(dbo, prop);
		this.tween.setDuration(450);
		this.tween.setListener(new SlideEndListener(this));
		
		this.target.setVisible(true);
		this.tween.setValues(to);
		
		this.tween.start();
	}
	
	// mode: 1 - slide in from the nearest edge, 2 - slide out to the nearest edge and hide when done
	public void setMode(int v) {
		mode = v;
	}

	public void setOwner(LayoutBox v) {
		owner = v;		
	}

	public void cancel() {
		tween.cancel();
	}
    
}
