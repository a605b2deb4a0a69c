/*
 * Postbox scenery whose flag can be tapped: the tap handler toggles lightOn and a target angle,
 * and setTickerActive hooks FlagRotationTicker onto the stage ticker to swing the flag over
 * several frames. The ticker and the ticking flag are shared with FlagRotationTicker, which
 * removes itself and clears ticking on arrival; doDetach does the same if a swing is still
 * running. Lighting is reapplied to body, flag and optional snow on attach and whenever the stage
 * model reports a light change.
 */
package app.town.cafe;

import app.audio.SoundPoolPlayer;
import app.color.ColorMatrix;
import app.display.DisplayObject;
import app.display.Point2;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class PostboxPart extends LandscapePart {

	public PostboxPart (String folderName, float distanceValue) {
		super(folderName);
		this.myDistance = distanceValue;
	}

	/**
	 * The handler and ticker are created once with the part, so every add and remove call refers
	 * to the same listener instance.
	 */
	private TapListener.TapHandler switchListener = new LightSwitchClickListener(this);

	EventListener rotationTicker = new FlagRotationTicker(this);

	@Override
	protected void doAttach () {
		body = getContentContainer().getChildByName("body");
		snow = null;
		snow = getContentContainer().getChildByName("snow");
		flag = getContentContainer().getChildByName("flag");
		// The flag starts at -1.5707964, the angle used while lightOn is false.
		flag.setRotation(-1.5707964f);
		updateLight();
		// Content must be interactive for the tap listener to receive taps.
		getContentContainer().setInteractive(true);

		tmpHitTest.attach(getContentContainer(), switchListener);
	}

	@Override
	protected void doDetach(){
		// Removes the ticker if a swing is in progress so it stops firing after detach; the flag
		// stays wherever it stopped.
		if(ticking) {
			stageModel.ticker.onTick.remove(rotationTicker);
			ticking = false;
		}
		tmpHitTest.detach();
	}

	@Override
	protected void doStageModelChange (YoStageModelDelta delta) {
		// A full refresh and a light change both recompute colors; other deltas are ignored.
		if (delta.all)
		{
			updateLight();
		}
		else
		{
			if(delta.light) {
				updateLight();
			}
		}
	}

	private void updateLight () {
		// One color transform array is reused: body and flag get the transform for this distance,
		// snow a separate "snow" variant.
		stageModel.findColorTransform(colorTransform, myDistance);

		body.setColorTransform(colorTransform);
		flag.setColorTransform(colorTransform);

		// When snow is null, only body and flag are tinted.
		if (snow != null){
			stageModel.findColorTransform(colorTransform, myDistance, "snow");
			snow.setColorTransform(colorTransform);
		}
	}

	private DisplayObject body;
	private DisplayObject snow;
	DisplayObject flag;

	private float[] colorTransform = ColorMatrix.identityMatrix();

	boolean lightOn = false;
	float targetAngle = 0f;
	boolean ticking = false;
	/**
	 * Rotation per millisecond of ticker time, read by FlagRotationTicker.
	 */
	float rotationStep = 0.0031415927f;

	final void setTickerActive () {
		final boolean activeNow = flag.getRotation() != targetAngle;
		// Returns when the registration already matches, so taps during a swing do not register
		// the ticker a second time.
		if(ticking == activeNow) return;

		ticking = activeNow;

		if(!activeNow) {
			stageModel.ticker.onTick.remove(rotationTicker);
		}
		stageModel.ticker.onTick.add(rotationTicker);
	}

	final void playLightSwitchSound () {
		Landscape landscape = getLandscape();
		SoundPoolPlayer sounds = landscape.getYoStage().getSoundPool();
		// Without a sound pool the tap is silent, but the caller still toggles the flag.
		if(sounds == null) return;

		SoundPoolPlayer.Entry clickSound = sounds.loadSound("yolib/" + "light_switch_1");

		tmpPoint.x = 0;
		// Only x is set: the local origin's x is mapped through global space into landscape space;
		// for example x 600 in a landscape 800 wide gives 600/800*2-1 = 0.5, and positions outside
		// clamp to -1 or 1.
		Point2 globalPoint = DisplayUtil.localToGlobal(getContentContainer(), tmpPoint);
		// pan follows the part's horizontal position in the landscape
		clickSound.pan = Math.min(1, Math.max(-1, DisplayUtil.globalToLocal(getLandscape(), globalPoint).x / landscape.getWidth() * 2 - 1));
		// Volume is fixed at 0.2; the clamp keeps it within 0 to 1.
		clickSound.volume = Math.min(1, Math.max(0, 0.2f));
		clickSound.play();
	}

	private Point2 tmpPoint = new Point2();
	private TapListener tmpHitTest = new TapListener();
}
