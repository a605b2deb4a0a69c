/*
 * Landscape part that hosts a Clock on its content container. It creates the clock on attach,
 * disposes it on detach and passes play state through. A full or moment change to the stage model
 * updates both the clock and its lighting, while a light-only change updates just the lighting.
 */
package yo.lib.yogl.town.clock;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Stage;
import app.ui.box.DisplayUtil;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class ClockPart extends LandscapePart {
	private Clock myClock;

	public ClockPart (String id, float distance) {
		super(id);
		myDistance = distance;
	}

	private void update () {
		myClock.update();
		updateLight();
	}

	private void updateLight ()
	{
		// Only the face switches to the "light" color transform when it is dark for humans; both
		// handles keep the normal transform.
		boolean isDarkForObjects = stageModel.light.isDarkForHuman();
		DisplayContainer container = getContentContainer();
		float normalColor[] = Stage.current().baseMatrix;
		stageModel.findColorTransform(normalColor, myDistance);
		float darkColor[] = Stage.current().worldMatrix;
		stageModel.findColorTransform(darkColor, myDistance, "light");
		DisplayObject face = container.getChildByName("face");
		DisplayObject hourHandle = container.getChildByName("hour_handle");
		DisplayObject minuteHandle = container.getChildByName("minute_handle");
		face.setColorTransform(isDarkForObjects?darkColor:normalColor);
		hourHandle.setColorTransform(normalColor);
		minuteHandle.setColorTransform(normalColor);
	}


	@Override
	protected void doAttach() {
		DisplayContainer container = getContentContainer();
		// A padded hit rectangle is set only when none exists, so the clock's tap listener has an
		// area to hit.
		if (container.getHitRect() == null)
			container.setHitRect(DisplayUtil.getPaddedBounds(container));
		myClock = new Clock(myLandscape, container);
		// Play state is applied before the first update, so live mode is already decided when the
		// handles are synced.
		myClock.setPlay(isPlay());
		update();
	}

	@Override
	protected void doDetach() {
		myClock.dispose();
	}

	@Override
	protected void doPlay(boolean isPlay) {
		myClock.setPlay(isPlay);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta stageDelta) {
		if (stageDelta.all || stageDelta.momentModelDelta!=null) update();
		else {
			if (stageDelta.light) updateLight();
		}
	};
}
