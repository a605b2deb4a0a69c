/*
 * Moves a clip horizontally across the parent until it passes fully from one side of the
 * left–right span to the other, then finishes. doStart sets the off-span endpoints and the start
 * side from the sign of speed, doTick steps and clamps, and doFinish removes the clip.
 */
package yo.lib.yogl.town.house.window;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.ui.box.DisplayUtil;
import app.runtime.script.Script;

public class PassThroughScript extends Script {

	public float left = 0;
	public float right = 100;

	public float speed = 1f;

	private DisplayContainer myParent;
	private float myX1 = 0, myX2 = 0;

	private float myX = 0;

	private DisplayObject myMc;
	
	public PassThroughScript(DisplayContainer parent) {
		myParent = parent;
	}

	@Override
	protected void doFinish() {
		if(myParent.isDisposed()) return;
		myParent.removeChild(myMc);
	}

	@Override
	protected void doPlay(boolean play) {
		super.doPlay(play);
	}

	@Override
	protected void doStart() {
	
		float width = DisplayUtil.getWidthOf(myMc);
		// The endpoints sit half a clip width beyond each edge.
		myX1 = left - width / 2;
		myX2 = right + width / 2;
		
		myX = speed > 0 ? myX1 : myX2; 
		myMc.setX(myX);
		
		myParent.addChild(myMc);
	}

	@Override
	protected void doTick(float dt) {

		// Speed is in units per 1000 of dt; with speed 25 and dt 16, the step is 0.4.
		float dx = dt * speed / 1000;
		myX += dx;
		boolean stop = false;
				
		if(dx > 0) {
			// The position is clamped to the endpoint, and the script finishes on that same tick.
			if(myX > myX2) {
				myX = myX2;
				stop = true;
			}
		} else {
			if(myX < myX1) {
				myX = myX1;
				stop = true;
			}
		}
		
		myMc.setX(myX);
		
		if(stop) finish();
	}

	public DisplayObject getMc() {
		return myMc;
	}

	public void setMc(DisplayObject mc) {
		this.myMc = mc;
	}
}
