/*
 * Draws a pumpkin actor from a day sprite and a night container whose body and inner glow flicker
 * in tick(). updateLight() runs on construction and on light changes. The day sprite always gets
 * the scene color transform, while the night part shows only when ambient luminance is below
 * luminanceDark and the light is toggled on. Taps are listened for only in the dark, and each tap
 * toggles the light and plays a switch sound panned by position.
 */
package yo.lib.yogl.effects.halloween;

import app.runtime.DeviceConfig;
import app.runtime.AppLog;
import app.color.ColorMatrix;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.Rectangle;
import app.display.TexturedQuad;
import app.display.TouchInputEvent;
import app.audio.SoundPoolPlayer;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;
import app.runtime.ui.texture.TextureAtlas;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class Pumpkin extends LandscapeActor {
	private EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event e) {
            if (isDisposed()) {
                return;
            }
			YoStageModelDelta d = (YoStageModelDelta) ((ValueEvent)e).value;
			if (d.all || d.light)
				updateLight();
		}
	};
	private TapListener.TapHandler onTap = new TapListener.TapHandler() {
		public void handle (TouchInputEvent e) {
			myIsLightOn = !myIsLightOn;
			updateLight();
			makeTapSound(myIsLightOn);
		}
	};
	public float luminanceDark = 0.5f;
	private DisplayObject myDayOb;
	private DisplayContainer myNightOb;
	private DisplayObject myNightBodyOb;
	private DisplayObject myNightInnerGlowOb;
	private boolean myIsLightOn = true;
	private boolean myTapListening = false;
	private float myGlowPhase = 0;
	private float myGlowPhaseMax = 1;
	private float myGlowPhaseSpeed = 0.001f;
	private float[] colorTransform = ColorMatrix.identityMatrix();
	private float[] airColorTransform = ColorMatrix.identityMatrix();
	private Point2 myTempPoint = new Point2();
	private TapListener myTapListener = new TapListener();
	
	public Pumpkin(Landscape landscape) {
		super(landscape, new DisplayContainer());
		
		name = "pumpkin";
		setInteractive(true);
        Point2 size = new Point2();
        DisplayUtil.measureBounds(this, size);
        setWidth(size.x);
        setHeight(size.y);
        // The hit area is centered on the origin and is at least 30 density-scaled units on each
        // side, even when the measured bounds are smaller.
        size.x = Math.max(size.x, DeviceConfig.density * 30);
        size.y = Math.max(size.y, DeviceConfig.density * 30);
        myHitRect = new Rectangle(-size.x / 2, -size.y / 2, size.x, size.y);
		

        TextureAtlas atlas = landscape.getYoStage().getTextureController().landscapeShareTask.getAtlas();
		myDayOb = (TexturedQuad)atlas.get("PumpkinDay");
		myDayOb.name = "day";
		getContainer().addChild(myDayOb);

		myNightOb = (DisplayContainer)atlas.get("PumpkinNight");
		myNightOb.name = "night";
		getContainer().addChild(myNightOb);

		myNightBodyOb = myNightOb.getChildByName("body");
		myNightInnerGlowOb = myNightOb.getChildByName("innerGlow");
		
		landscape.getStageModel().onChange.add(onStageModelChange);

		updateLight();
	}
	
	private void makeTapSound (boolean lightOn) {
		Landscape landscape = getLandscape();
		SoundPoolPlayer soundPool = landscape.getYoStage().getSoundPool();
		if (soundPool == null)
			return;
		String sound = "light_switch_1";
		SoundPoolPlayer.Entry t = soundPool.loadSound("yolib/" + sound);
		myTempPoint.x = 0;
		// Converts the actor's local x 0 into landscape coordinates, then maps 0..width to a pan
		// of -1..1.
		float panx = DisplayUtil.globalToLocal(landscape, DisplayUtil.localToGlobal(this, myTempPoint)).x;
		float pan = (panx / landscape.getWidth() * 2 - 1);
		float volume = 0.2f;
		t.pan = Math.min(1, Math.max(-1, pan));
		t.volume = Math.min(1, Math.max(0, volume));
		t.play();
	}
	
	private void updateLight () {
		if (myLandscape == null) {
			return;
		}
		else if (myLandscape.isDisposed()) {
            // With debug logging on, an update after landscape disposal fails loudly; otherwise it
            // is skipped.
            if (AppLog.debugEnabled) {
                throw new RuntimeException("Landscape is already disposed, landscape="+myLandscape);
            }
            return;
        }
		boolean isDark = myLandscape.getStageModel().light.findAmbientLightLuminance() < luminanceDark;
		boolean isLightOn = isDark && myIsLightOn;
		// The listener is attached or detached only when darkness changes, so taps do nothing in
		// daylight and attach is never repeated.
		if (myTapListening != isDark) {
			myTapListening = isDark;
			if (isDark)
				myTapListener.attach(this, onTap);
			else
				myTapListener.detach();
		}

		float distance = this.distance;
		if (Float.isNaN(distance))
			distance = getZ() / myLandscape.pixelsPerMeter;

		myLandscape.getStageModel().findColorTransform(colorTransform, distance);
		myLandscape.getStageModel().findColorTransform(airColorTransform, distance, "light");
		
		myDayOb.setColorTransform(colorTransform);
		// The night part is hidden whenever it is light or switched off, and then tick() leaves
		// its glow untouched.
		myNightOb.setVisible(isLightOn);
		if (isLightOn)
			myNightOb.setColorTransform(airColorTransform);
	}
	
	@Override
	public void doDispose () {
		myLandscape.getStageModel().onChange.removeListener(onStageModelChange);
		if (myTapListening) {
			myTapListener.detach();
		}
		super.doDispose();
	}
	
	@Override
	public void tick (float deltaMs) {
		super.tick(deltaMs);
		
		if (myNightOb.isVisible()) {
			myGlowPhase += myGlowPhaseSpeed * deltaMs;
			// At the end of a cycle this picks a new peak in 0.5..1 and a new speed of 0.05..0.45
			// per second. For example, a peak of 1 at 0.0005 per ms gives a 2000 ms cycle.
			if (myGlowPhase > myGlowPhaseMax) {
				myGlowPhase = 0;
				myGlowPhaseMax = (float)Math.min(1, Math.random() * 0.8 + 0.5);
				myGlowPhaseSpeed = (float)((Math.random() * 0.4f + 0.05f) / 1000);
			}
			// m is a triangle wave: 0 at phase 0, the peak value at half the peak phase, and 0
			// again at the end. At m 1 the glow alpha 0.4 + 0.8 would reach 1.2, so it is capped
			// to 1.
			float m = myGlowPhaseMax - 2 * Math.abs(myGlowPhase - myGlowPhaseMax / 2);
			myNightBodyOb.setAlpha((float) Math.min(1, 0.2 + 0.6 * m));
			myNightInnerGlowOb.setAlpha((float) Math.min(1, 0.4 + 0.8 * m));
		}
		
	}
}
