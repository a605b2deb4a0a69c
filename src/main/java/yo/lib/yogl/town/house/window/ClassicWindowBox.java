/*
 * Runs a window's idle animation as a loop: a random delay script, then one action script, then
 * another delay. doContentPlay starts the loop when playing with nothing running. onDelayFinish
 * picks an action through startNextAction, and onActionFinish schedules the next delay. Each
 * action's Runnable builds its script lazily, reuses it afterward, and points myScript at it so
 * play, tap and detach reach whichever script is current. Clip sizes scale by IDENTITY_DISTANCE /
 * house.distance, so a house at distance 450 draws at 0.5.
 */
package yo.lib.yogl.town.house.window;

import app.audio.SoundPoolPlayer;
import app.display.DisplayObject;
import app.display.Point2;
import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;
import app.runtime.script.Script;
import rs.lib.time.Ticker;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.model.YoStageModel;
import yo.lib.yogl.town.house.House;

public class ClassicWindowBox extends WindowBox {
	
	private static final float IDENTITY_DISTANCE = 225f;
	private static final float MIN_VECTOR_HEIGHT = 24f;
	private static final FloatRange2 DELAY_RANGE = new FloatRange2(500, 120000);
	private static boolean DEBUG = false;
	private static final String[] PROFILE_NAMES = new String[] { "ManThinProfile", "ManThickProfile", "WomanOnionProfile",
			"WomanShortHairProfile" };
	private static final String[] FRONT_NAMES = new String[] { "ManThinFront", "ManThickFront", "WomanOnionFront", "WomanShortHairFront" };
	private static final String[] HALLOWEEN_NAMES = new String[] {"Skeleton"};

	private CatSillScript myCatSillScript;
	private ComeOutScript myComeOutScript;
	private Runnable startCatSill = new Runnable() {
		@Override
		public void run() {
			House house = myWindow.getHouse();
			Ticker ticker = myWindow.getRoom().getHouse().getTicker();
			// At a distance of 450 the scale is 225 / 450 = 0.5.
			float scale = IDENTITY_DISTANCE / house.distance;
			CatSillScript script = myCatSillScript;
			if(script == null) {
				script = new CatSillScript(ClassicWindowBox.this);
				script.setTicker(ticker);
				script.onFinishSignal.add(onActionFinish);
				myCatSillScript = script;
			}
			script.setPlay(myIsPlay);
			
			DisplayObject mc = myWindow.getHouse().getLandscape().getLand().buildDobForKey("CatShadow");
			mc.setScaleX(scale);
			mc.setScaleY(scale);

			// There is a 50% chance of mirroring the shadow.
			if (Math.random() > 0.5) {
				mc.setScaleX(-mc.getScaleX());
			}
	
			script.setMc(mc);
			script.left = 0;
			script.right = getWidth();
			// y1 and y2 differ by the shadow's own height, so the clip moves exactly that far
			// against the box's height line.
			script.y1 = getHeight() + DisplayUtil.getHeightOf(mc);
			script.y2 = getHeight();

			myScript = script;
			myScript.start();
		}
	};
	private PassThroughScript myPassThroughScript;
	private Runnable startPassThrough = new Runnable() {
		
		@Override
		public void run() {
			House house = myWindow.getHouse();
			float vectorScale = house.getLandscape().getVectorScale();
			float scale = IDENTITY_DISTANCE / house.distance;
			PassThroughScript script = myPassThroughScript;
			if(script == null) {
				Ticker ticker = house.getTicker();
				script = new PassThroughScript(ClassicWindowBox.this);
				myPassThroughScript = script;
				script.setTicker(ticker);
				script.onFinishSignal.add(onActionFinish);
			}
			script.setPlay(myIsPlay);
			
			// A base offset of 2 is added; if the box is shorter than MIN_VECTOR_HEIGHT, the
			// shortfall is added too. For example, with scale 1, vectorScale 1 and height 20, y =
			// 2 + (24 - 20) = 6.
			float y = 2 * scale * vectorScale;
			
			if(getHeight() < MIN_VECTOR_HEIGHT * scale * vectorScale) {
				y+= MIN_VECTOR_HEIGHT * scale * vectorScale - getHeight();
			}
			
			String name = PROFILE_NAMES[(int)(PROFILE_NAMES.length * Math.random())];
			Landscape landscape = myWindow.getRoom().getHouse().getLandscape();
			boolean isHalloween = landscape.getStageModel().getDay().isNotableDate(1);
			boolean flip = false;
			// When isNotableDate(1) holds, a HALLOWEEN_NAMES clip replaces the profile, is raised
			// by up to 10 scaled units and may be mirrored.
			if(isHalloween) {
				name = HALLOWEEN_NAMES[(int)(HALLOWEEN_NAMES.length * Math.random())];
				y = (float) (y - 10f * scale * Math.random() * vectorScale);
				flip = Math.random() < 0.5;
			}
			
			
			DisplayObject mc = landscape.getLand().buildDobForKey(name);
			mc.name = name;
			mc.setScaleX(scale);
			mc.setScaleY(scale);
			
			if(flip) {
				mc.setScaleX(-mc.getScaleX());
			}
			
			mc.setY(getHeight() + y);
			
			script.setMc(mc);
			// Both bounds are equal, so the base speed is 25, or 50 in about 5% of runs, scaled by
			// vectorScale.
			script.speed = RandomUtils.randomFloat(+25, +25) * vectorScale;
			if(Math.random() < 0.05) {
				script.speed = RandomUtils.randomFloat(+50, +50) * vectorScale;
			}
			script.left = 0;
			script.right = getWidth();

			// The clip and speed are negated together, so half the walks go right to left.
			// Combined with a Halloween flip, this can cancel the mirroring.
			if(Math.random() > 0.5) {
				mc.setScaleX(-mc.getScaleX());
				script.speed = -script.speed; 
			}
			
			script.speed *= scale;

			myScript = script;
			myScript.start();
		}
	};
	private Script myDelayScript;
	private Script myScript;

	private EventListener onDelayFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// A cancelled delay does not start an action, so detach stops the loop.
			if(((Script.ScriptEvent)event).script.isCancelled()) return;
			startNextAction();
		}

	};
	
	private Runnable startComeOut = new Runnable() {
		@Override
		public void run() {
			House house = myWindow.getHouse();
			float vectorScale = house.getLandscape().getVectorScale();
			float scale = IDENTITY_DISTANCE / house.distance;
			Ticker ticker = myWindow.getRoom().getHouse().getTicker();
			ComeOutScript script = myComeOutScript;
			if(script == null) {
				script = new ComeOutScript(ClassicWindowBox.this);
				script.setTicker(ticker);
				script.onFinishSignal.add(onActionFinish);
				myComeOutScript = script;
			}
			script.setPlay(myIsPlay);
			
			
			String name = FRONT_NAMES[(int)(FRONT_NAMES.length * Math.random())];
			// Only names starting with "Woman" give WOMAN. This is set before any Halloween name
			// replaces the clip, so it still picks the tap sounds.
			script.subjectType = name.indexOf("Woman") != 0 ? ComeOutScript.MAN : ComeOutScript.WOMAN;
			
			float y = 1 * scale * vectorScale;
			if(getHeight() < MIN_VECTOR_HEIGHT * scale * vectorScale) {
				y+= MIN_VECTOR_HEIGHT * scale * vectorScale - getHeight();
			}
			
			Landscape landscape = myWindow.getRoom().getHouse().getLandscape();
			
			DisplayObject mc;
			
			YoStageModel stageModel = landscape.getStageModel();
			script.flip = false; 
			if(stageModel.getDay().isNotableDate(1)) {
				name = HALLOWEEN_NAMES[(int)(HALLOWEEN_NAMES.length * Math.random())];
				if(Math.random() < 0.5) {
					script.flip = true;
				}
			}
			
			mc = landscape.getLand().buildDobForKey(name);

			script.symbolScale = scale;
			script.setMc(mc);
			script.left = 0;
			script.right = getWidth();
			
			// y1 equals y2, so this figure does not move vertically.
			script.y1 = getHeight() + y;
			script.y2 = script.y1;

			myScript = script;
			myScript.start();
		}
	};
	private EventListener onActionFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// A cancelled action does not schedule another delay.
			if(((Script.ScriptEvent)event).script.isCancelled()) return;
			startDelay();
		}

	};
	private Point2 myTempPoint = new Point2();
	


	public ClassicWindowBox(Window window) {
		super(window);
		window.setBox(this);
		myInvalidateOnContentVisible = false;
	}	
	
	@Override
	public void attach() {
	}
	
	@Override
	public void detach() {
		// This drops the listener and the delay script, so a later startDelay builds a new one.
		if(myDelayScript != null) {
			myDelayScript.onFinishSignal.remove(onDelayFinish);
			myDelayScript = null;
		}
		
		if(myScript != null) {
			if(myScript.isRunning()) {
				myScript.cancel();
			}
			myScript = null;
		}
	}

	@Override
	protected void doContentPlay(boolean value) {
		// When playing with no current script, the loop starts; otherwise the current script's
		// play state is only updated.
		if(value && myScript == null) {
			startDelay();
		}
		
		if(myScript != null) {
			myScript.setPlay(value);
		}
	}

	@Override
	protected void doDispose() {
		super.doDispose();
	}
	
	/**
	 * A sound plays only for taps off the window while the come-out or cat-sill script is current.
	 * Pass-through and delay scripts have no tapSoundName, so they stay silent.
	 */
	private void makeTapSound(boolean isTapOnWindow) {
		if(myScript == null) return;
		Landscape landscape = myWindow.getRoom().getHouse().getLandscape();
		SoundPoolPlayer soundPool = landscape.getYoStage().getSoundPool();
		if(soundPool == null) return;
		String tapSoundName = null;
		if(!isTapOnWindow) {
			if(myScript == myComeOutScript) {
				tapSoundName = myComeOutScript.tapSoundName;
			} else if(myScript == myCatSillScript) {
				tapSoundName = myCatSillScript.tapSoundName;
			}
		}
		if(tapSoundName == null) return;
		SoundPoolPlayer.Entry entry = soundPool.loadSound("yolib/" + tapSoundName);
		
		// The box's x = 0 is mapped into landscape coordinates for the pan. For example, a point
		// at 0.75 of the landscape width gives pan 0.5.
		Point2 point = myTempPoint;
		point.x = 0;
		point = DisplayUtil.localToGlobal(this, point);
		point = DisplayUtil.globalToLocal(landscape, point);
		
		// Pan follows the window's horizontal position within the landscape
		entry.pan = Math.min(1, Math.max(-1, point.x / landscape.getWidth() * 2 - 1));
		
		// The volume is a fixed 0.2.
		entry.volume = Math.min(1f, Math.max(0f, 0.2f));
		entry.play();
	}
	
	@Override
	public boolean handleWindowTap(boolean isTapOnWindow) {
		
		makeTapSound(isTapOnWindow);
		
		return false;
	}
	
	
	private void startDelay() {
		if(myDelayScript == null) {
			Ticker ticker = myWindow.getRoom().getHouse().getTicker();
		    myDelayScript = new Script(1000);
			myDelayScript.setTicker(ticker);
			myDelayScript.onFinishSignal.add(onDelayFinish);
		}
		myDelayScript.setPlay(myIsPlay);
		
		// The random delay lies between 500 and 120000, and DEBUG forces it to zero.
		long delay = (long)RandomUtils.randomFloatInRange(DELAY_RANGE);
		if(DEBUG) {
			delay = 0;
		}
		
		myDelayScript.setDelay(delay);

		myScript = myDelayScript;
		myScript.start();
	}
	
	private void startNextAction() {
		double d = Math.random();
		Runnable runnable;
		// The split is 70% pass-through, 20% come-out and 10% cat sill, e.g. d = 0.85 starts
		// come-out.
		if((float)d < 0.70) {
			runnable = startPassThrough;
		} else if((float)d < 0.90) {
			runnable = startComeOut;
		} else {
			runnable = startCatSill;
		}
		runnable.run();
	}

}
