/*
 * Shows one egg as a tappable symbol in a landscape. It is visible only while the egg is unfound
 * and the stage model's haveFun is true, rechecked on every egg change. A tap marks the egg found,
 * hides the actor and plays a bell panned by screen position. Light changes in the stage model
 * recolor it through the actor's color transform. Listeners added in the constructor are removed
 * in doDispose.
 */
package yo.lib.yogl.effects.eggHunt;

import app.audio.SoundPoolPlayer;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.DeviceConfig;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapeActor;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class EggActor extends LandscapeActor {

	private DisplayObject myColorLayer;
	private DisplayObject mySpots;
	private DisplayObject myOutline;
	private TapListener myTapListener = new TapListener();
	private Egg myEgg;
	
	private final EventListener onEggChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			EggActor.this.setVisible(!myEgg.isFound() && myLandscape.getStageModel().haveFun());
		}
	};
	
	private final TapListener.TapHandler onTap = new TapListener.TapHandler() {
		
		@Override
		public void handle(TouchInputEvent e) {
			myEgg.setFound(true);
			setVisible(false);
			makeTapSound();
		}
	};
	
	private final EventListener onStageModelChange = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
			if (isDisposed()) {
				return;
			}
			
			// Only deltas flagged all or light trigger a recolor.
			YoStageModelDelta delta = (YoStageModelDelta)((ValueEvent)event).value;
			if (delta.all || delta.light) {
				updateLight();
			}
		}
	};
	
	public EggActor(Egg egg, Landscape landscape) {
		super(landscape, landscape.getYoStage().getTextureController().landscapeShareTask.getLibrary().createSymbolInstance("EasterEggSymbol"));

		myEgg = egg;

		name = "egg";
		autodispose = true;
		// The size is 0.3 of 160 density units; at density 2 that gives 2*160*0.3 = 96 pixels
		// square.
		int n = (int)(DeviceConfig.density * 160 * .3f);
		autoSizeAndHitArea(n, n);
		
		egg.onChange.add(onEggChange);

		myColorLayer = getContainer().getChildByName("colorLayer");
		myColorLayer.setColorLight(egg.color);

		mySpots = getContainer().getChildByName("spots");
		mySpots.setVisible(egg.spotsVisible);
		mySpots.setColorLight(egg.spotColor);

		myOutline = getContainer().getChildByName("outline");
		myOutline.setVisible(false);
		
		setVisible(!egg.isFound() && landscape.getStageModel().haveFun());

		myTapListener.attach(this, onTap);
		setInteractive(true);
		
		myLandscape.getStageModel().onChange.add(onStageModelChange);

	}
	
	@Override
	protected void doAdded () {
		updateLight();
	}

	@Override
	protected void doDispose() {
		myEgg.onChange.removeListener(onEggChange);
		
		myTapListener.detach();
		myTapListener = null;
		
		myLandscape.getStageModel().onChange.removeListener(onStageModelChange);
		
		myEgg = null;
		
		super.doDispose();
	}

	protected void makeTapSound () {
		if (myLandscape == null) {
			return;
		}
		
		SoundPoolPlayer player = myLandscape.getYoStage().getSoundPool();
		if (player == null) {
			return;
		}
		
		SoundPoolPlayer.Entry e = player.loadSound("yolib/bike_bell-01");
		// Maps the screen x across the landscape width onto -1..1, clamped. x at 0 gives -1 and x
		// at half the width gives 0.
		e.pan = Math.min(1, Math.max(-1, getScreenX() / myLandscape.getWidth() * 2 - 1));
		e.volume = Math.min(1, Math.max(0, 0.4f));
		e.play();
	}

	public void setLandscapeVectorCoordinates(DisplayContainer parent, float x, float y) {

		float vs = getLandscape().getVectorScale();
		Point2 p = new Point2(x * vs, y * vs);
		// The point is scaled from vector units, taken from the land's space to global space, then
		// into the parent's local space.
		DisplayUtil.localToGlobal(getLandscape().getLand().getDob(), p, p);
		DisplayUtil.globalToLocal(parent, p, p);
		setX(p.x);
		setY(p.y);

	}
	
	public void setOutlineVisible(boolean visible) {
		myOutline.setVisible(visible);
	}

	protected void updateLight() {
		if (myLandscape == null) {
			return;
		}
		
		// Fills the actor's requested transform array with the stage model's transform for this
		// distance, then applies it.
		float[] ct = requestColorTransform();
		myLandscape.getStageModel().findColorTransform(ct, distance);
		applyColorTransform();
	}

}
