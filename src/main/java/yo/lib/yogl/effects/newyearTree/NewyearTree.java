/*
 * Builds a decorated New Year tree from a prepared display container and keeps its colours in line
 * with the stage lighting. The constructor looks up the named children, gives each ball a random
 * colour once, sets up the garland and subscribes to stage-model changes and to being added to the
 * stage. Both of those events lead to updateLight. It picks the colour transforms for day or
 * night, turns the night star on or off and attaches the tap handler only in the dark. A tap plays
 * a panned switch sound and toggles the star. dispose undoes the subscriptions and releases the
 * garland.
 */
package yo.lib.yogl.effects.newyearTree;

import app.audio.SoundPoolPlayer;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.Point2;
import app.display.TouchInputEvent;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;

import yo.lib.yogl.effects.garland.Garland;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class NewyearTree {

	/**
	 * Palette for the balls. With nine entries, (int)(COLORS.length*Math.random()) gives an index
	 * from 0 to 8, each equally likely.
	 */
	private static final int[] COLORS = {0xd62c2c, 0x952bc2, 0xd91c73, 0xe59902, 0xffe034, 0x67a461, 0x2f45d8, 0x2987c9, 0xffffff};
	
	/**
	 * Reacts only when the delta marks a full change or a light change. Other stage updates leave
	 * the tree untouched.
	 */
	private EventListener onStageModelChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			ValueEvent ve = (ValueEvent)e;
			YoStageModelDelta delta = (YoStageModelDelta) ve.value;
			if(delta.all || delta.light) {
				updateLight();
			}
		}
	};

	/**
	 * Refreshes the colours as soon as the container reaches the stage, because the constructor
	 * never calls updateLight itself.
	 */
	private EventListener onAdded = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			updateLight();
		}
	};
	
	private EventListener onRemoved = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
		}
	};
	
	/**
	 * Distance passed to the model's colour lookup. It stays NaN until the owner assigns it after
	 * construction.
	 */
	public float distance = Float.NaN;
	/**
	 * Only attached while it is dark (see updateLight). A tap flips the star flag and redraws at
	 * once, so the night star appears or disappears immediately.
	 */
	private TapListener.TapHandler onTap = new TapListener.TapHandler() {
		
		@Override
		public void handle(TouchInputEvent event) {
			makeTapSound();
			myIsStarOn = !myIsStarOn;
			updateLight();
		}
	};
	
	private TapListener myTapListener;
	/**
	 * Mirrors whether myTapListener is attached, so attach and detach are called only when the
	 * night state changes.
	 */
	private boolean myTapListening = false;
	private DisplayContainer myContainer;
	private Landscape myLandscape;
	private DisplayObject myBackgroundOb;
	private DisplayObject myBranchesOb;
	private DisplayObject myStarDayOb;
	private DisplayObject myStarNightOb;
	private Garland myGarland;
	private DisplayContainer myBallsFrontContainer;
	private DisplayContainer myBallsBackContainer;
	
	private Point2 myTempPoint = new Point2();
	
	private boolean myIsStarOn = true;
	
	/**
	 * Reused matrix buffers, refilled on every updateLight call so no new arrays are created per
	 * update.
	 */
	private float[] groundColor = ColorMatrix.identityMatrix();
	private float[] nightColor = ColorMatrix.identityMatrix();
	private float[] airColor = ColorMatrix.identityMatrix();

	/**
	 * The container must hold children named background, branches, starDay, starNight, ballsFront,
	 * ballsBack and garland. The balls and garland children must be DisplayContainers or the casts
	 * throw.
	 */
	public NewyearTree (Landscape landscape, DisplayContainer container) {
		myTapListener = new TapListener();
		myLandscape = landscape;
		myContainer = container;
		myContainer.name = "newyearTree";
		myBackgroundOb = container.getChildByName("background");
		myBranchesOb = container.getChildByName("branches");
		myStarDayOb = container.getChildByName("starDay");
		myStarNightOb = container.getChildByName("starNight");
		myBallsFrontContainer = (DisplayContainer)container.getChildByName("ballsFront");
		myBallsBackContainer = (DisplayContainer)container.getChildByName("ballsBack");
		// Runs once, so ball colours are fixed for the lifetime of this tree and do not change
		// with the light.
		updateBallColors();
		DisplayContainer garland = (DisplayContainer)container.getChildByName("garland");
		// The garland runs on the stage model's ticker and follows its New Year monitor. The off
		// phase, period and style values are passed through without interpretation here.
		myGarland = new Garland(garland, landscape.getStageModel().ticker);
		myGarland.setNewYearMonitor(landscape.getStageModel().newYearMonitor);
		myGarland.offPhase = 0.9f;
		myGarland.period = 15000;
		myGarland.setStyle(4);
		
		landscape.getStageModel().onChange.add(onStageModelChange);
		
		myContainer.getOnAddedToStage().add(onAdded);
		myContainer.getOnRemovedFromStage().add(onRemoved);
		
		myContainer.setInteractive(false);
	}

	/**
	 * Returns silently when the stage has no sound pool. Otherwise it loads the switch sound, pans
	 * it by where the tree's origin falls across the landscape and plays it at a fixed low volume.
	 */
	private void makeTapSound() {
		SoundPoolPlayer pool = myLandscape.getYoStage().getSoundPool();
		if (pool == null) return;
		
		String resSoundName = "yolib/" + "light_switch_1";
		
		SoundPoolPlayer.Entry e = pool.loadSound(resSoundName);
		
		Landscape l = myLandscape;
		
		myTempPoint.x = 0;
		Point2 globalPoint = DisplayUtil.localToGlobal(myContainer, myTempPoint);
		Point2 landscapePoint = DisplayUtil.globalToLocal(l, globalPoint);

		// The horizontal fraction across the landscape is mapped to pan -1..1 and clamped. For
		// example, x 300 on a 1200-wide landscape gives 0.25, and 0.25*2-1 gives a pan of -0.5.
		float position = landscapePoint.x/l.getWidth();
		e.pan = Math.min(1, Math.max(-1, position * 2 - 1));
		
		float nightFactor = 0.2f;
		e.volume = Math.min(1, Math.max(0, nightFactor));
		
		e.play();
	}

	private void updateBallColors () {
		updateBallColorsInContainer(myBallsFrontContainer);
		updateBallColorsInContainer(myBallsBackContainer);
	}
	
	/**
	 * Each child of the container is expected to be a group. Groups without a "color" child are
	 * skipped, and the others get a random tint from COLORS.
	 */
	private void updateBallColorsInContainer (DisplayContainer container) {
		int n = container.children.size();
		for (int i = 0; i < n; i++) {
			DisplayContainer group = (DisplayContainer)container.getChildAt(i);
			DisplayObject ob = group.getChildByName("color");
			if (ob == null) continue;
			float[] matrix = ob.requestColorTransform();
			int index = (int)(COLORS.length*Math.random());
			int rgb = COLORS[index];
			ColorMatrix.setTint(matrix, rgb);
			ob.applyColorTransform();
		}
	}

	/**
	 * Returns early once dispose has cleared myLandscape. The model's darkness test decides both
	 * tap availability and the colour scheme.
	 */
	private void updateLight () {
		if (myLandscape == null) return;
		
		YoStageModel model = myLandscape.getStageModel();
		boolean isNight = model.light.isDarkForHuman();
		boolean toTap = isNight;
		
		if(myTapListening != toTap) {
			myTapListening = toTap;
			if(toTap) {
				myTapListener.attach(myContainer, onTap);
			}
			else {
				myTapListener.detach();
			}
		}
		
		// The air ("light") matrix and the ground matrix are both looked up at this tree's
		// distance. Air colours the night star and the garland, and ground colours the daytime
		// parts.
		model.findColorTransform(airColor, distance, "light");
		
		model.findColorTransform(groundColor, distance, "ground");
		
		float[] branchesColor;
		if (!isNight) {
			branchesColor = groundColor;
		}
		else {
			// At night the branches and balls use a fixed grey tint combined with the air colour,
			// so they look darker than the ground-lit daytime version.
			ColorMatrix.setTint(nightColor, 0x707070);
			ColorMatrix.multiplyInto(nightColor, airColor, nightColor);
			branchesColor = nightColor;
		}
		
		myBackgroundOb.setColorTransform(groundColor);
		
		myBranchesOb.setColorTransform(branchesColor);
		
		myStarDayOb.setColorTransform(groundColor);
		
		// The night star needs both darkness and the tap-controlled flag. Its colour is only
		// updated while it is visible.
		boolean starNightVisible = isNight&&myIsStarOn;
		
		myStarNightOb.setVisible(starNightVisible);
		
		if (starNightVisible) {
			myStarNightOb.setColorTransform(airColor);
		}
		
		myBallsFrontContainer.setColorTransform(branchesColor);
		myBallsBackContainer.setColorTransform(branchesColor);
		
		if(myGarland == null){
			AppLog.assertFail("myGarland is null");
		}
		myGarland.updateLight (airColor, isNight);
	}
	
	/**
	 * Detaches the tap listener only if it is attached, disposes the garland and unsubscribes from
	 * the model and the container. setPlay must not be called afterwards because myGarland is
	 * null.
	 */
	public void dispose () {
		if(myTapListening) {
			myTapListener.detach();
			myTapListening = false;
			myTapListener = null;
		}
		myGarland.dispose();
		myGarland = null;
		
		YoStageModel model = myLandscape.getStageModel();
		model.onChange.remove(onStageModelChange);
		myLandscape = null;
		
		myContainer.getOnAddedToStage().remove(onAdded);
		myContainer.getOnRemovedFromStage().remove(onRemoved);
	}

	public DisplayContainer getContainer () {
		return myContainer;
	}

	public void setPlay (boolean value) {
		myGarland.setPlay(value);
	}
}
