/*
 * Drives one tappable horse on the landscape through a chain of scripts for walking in, browsing,
 * turning, flying and walking out, where finish callbacks usually lead back to browsing. doStart
 * builds the sound controller, the exit and press-count timers and tap handling; doAttach, doPlay
 * and taps use those objects, so doStart must run first. doAttach puts the horse into the content
 * container and starts the exit countdown, and doDetach and doDispose undo this. On each control
 * point the horse's screen x is checked against the area borders: it turns back at a closed side,
 * and at an open side it reports its exit to the host.
 */
package yo.lib.yogl.stage.landscape.parts.horse;

import app.audio.FloatTask;
import app.display.AnimatedSprite;
import app.display.Point2;
import app.display.Rectangle;
import app.display.Stage;
import app.display.TouchInputEvent;
import app.runtime.AppLog;
import app.runtime.Direction;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.box.DisplayUtil;
import app.ui.box.TapListener;
import app.ui.box.TapListener.TapHandler;
import app.ui.box.TargetAndAnchor;

import app.runtime.script.Script;
import app.runtime.script.Script.ScriptListener;
import app.runtime.script.ScriptGroup;

import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

import yo.lib.sound.HorseSoundController;
import yo.lib.yogl.animals.horse.Horse;
import yo.lib.yogl.animals.horse.script.HorseBrowseScriptAlpha;
import yo.lib.yogl.animals.horse.script.HorseFlyScript;
import yo.lib.yogl.animals.horse.script.HorseHeadScript;
import yo.lib.yogl.animals.horse.script.HorseStandIdleScript;
import yo.lib.yogl.animals.horse.script.HorseTurnScript;
import yo.lib.yogl.animals.horse.script.HorseWalkScript;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class WalkingHorsePart extends LandscapePart {
	private Timer myExitTimer;
	private Timer myResetPressCountTimer;
	private HorseTurnScript myTurnScript;
	private HorseFlyScript myFlyScript;
	private float myStartFlyY;

	private HorseSoundController mySoundController;

	/**
	 * Role 0 picks a neigh with 5% odds and a snort otherwise, and role 1 picks a moo; any other
	 * role leaves name null.
	 */
	private TapHandler onTap = new TapHandler() {

		@Override
		public void handle(TouchInputEvent e) {
			String name = null;
			if (myHorse.getRole() == 0) {
				if (Math.random() < 0.05) {
					name = RandomUtils.pickRandomString(HorseSoundController.NEIGH);
				} else {
					name = RandomUtils.pickRandomString(HorseSoundController.SNORT);
				}
			} else if (myHorse.getRole() == 1) {
				name = RandomUtils.pickRandomString(HorseSoundController.MOO);
			}
			mySoundController.startSound(name);
			// Restarting the reset timer on every tap means presses only add up while each one
			// comes within 5000 ms of the previous one.
			myResetPressCountTimer.cancel();
			myResetPressCountTimer.start();
			myPressCount++;
			// The first press makes the horse stand idle with head direction 3 for 8000 ms and
			// then browse. The second press adds nothing new. The third and later presses, or any
			// press during flight, go to onPressFly.
			if (myPressCount > 2 || myFlyScript != null) {
				onPressFly();
			} else if (myPressCount == 1) {
				HorseStandIdleScript s = new HorseStandIdleScript(myHorse);
				s.headDirection = 3;
				s.delay = 8000;
				s.onFinishCallback = onStandIdleFinish;
				myHorse.runScriptSmooth(s);
			}
		}
	};

	/**
	 * Browsing follows only when the idle script completes; if the script is not complete, nothing
	 * is started here.
	 */
	private ScriptListener onStandIdleFinish = new ScriptListener() {

		@Override
		public void onEvent(Script s) {
			if (!s.isComplete()) {
				return;
			}
			browse();
		}
	};

	/**
	 * Clears the flight state so the next tap counts from zero. It then resumes browsing and
	 * re-arms the exit timer that onPressFly stopped.
	 */
	private ScriptListener onFlyScriptFinish = new ScriptListener() {
		
		@Override
		public void onEvent(Script s) {
			if(!s.isComplete()) {
				return;
			}
			myFlyScript = null;
			myPressCount = 0;
			browse();
			scheduleExit();
		}
	};
	
	/**
	 * Receives onExit when the horse passes an open border.
	 */
	private WalkingHorsesPart myHost;
	private HorseWalkingArea myArea;
	private Horse myHorse;
	private String myName = "Millie";
	private int myColor = 0xffffff;
	private float myDistanceScale = 1;
	/**
	 * Counts consecutive taps; it is zeroed 5000 ms after the last tap and when a flight finishes.
	 */
	private int myPressCount = 0;
	private TapListener myTapListener = new TapListener();
	private int myDisposeCount = 0;
	/**
	 * Scratch point reused by walkIn for coordinate conversions.
	 */
	private Point2 myTempPoint = new Point2();

	public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, AnimatedSprite[] walk) {
		this(host, area, role, walk, null, null);

	}

	public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, AnimatedSprite[] walk, String name) {
		this(host, area, role, walk, name, null);
	}

	/**
	 * The distance of 1000 feeds the colour-transform lookup in updateLight. The horse is created
	 * here but only goes on stage in doAttach.
	 */
	public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, AnimatedSprite[] walk, String name, String tag) {
		super(name, tag);
		myHost = host;
		myArea = area;

		setDistance(1000);
		myHorse = new Horse(role, walk);
		myHorse.name = "horse";
	}

	/**
	 * Returns early when the horse already has a parent. Name and colour are reset on every add,
	 * and role 0 gets alternate values on a weekend day.
	 */
	private void addHorse() {
		if (haveHorse()) {
			return;
		}
		myName = "Millie";
		myColor = 0xffffff;
		if (myHorse.getRole() == 0 && stageModel.momentModel.day.isWeekend()) {
			myName = "Billy";
			myColor = 0xbf9260;
		}
		TargetAndAnchor ta = doRandomiseTargetAndAnchor();
		ta.addToTarget(myHorse);
		// Both the ticker and the control-point listener are undone in removeHorse.
		myHorse.setTicker(stageModel.ticker);
		myHorse.onControlPoint.addListener(onHorseControlPoint);
		updateLight();
	}

	private void exit() {
		myHost.onExit(this);
	}

	/**
	 * Having a parent is the only test for being on stage; addHorse and removeHorse both rely on
	 * it.
	 */
	private boolean haveHorse() {
		return myHorse.parent != null;
	}

	private boolean needSendAway() {
		return false;
	}

	/**
	 * During flight a press only flaps the wings. Otherwise the takeoff y becomes the fly script's
	 * ground level, and the exit timer stops so a walk-out cannot start mid-flight.
	 */
	private void onPressFly() {
		if (myFlyScript != null) {
			myFlyScript.wingsFlap();
			return;
		}
		myFlyScript = new HorseFlyScript(myHorse);
		myFlyScript.headDirection = 3;
		myStartFlyY = myHorse.getY();
		myFlyScript.setGroundY(myHorse.getY());
		myFlyScript.onFinishCallback = onFlyScriptFinish;
		myHorse.runScriptSmooth(myFlyScript);
		myExitTimer.stop();
	}
	
	private EventListener tickExit = new EventListener() {
		@Override
		public void onEvent(Event event) {
			walkOut();
		}
	};

	private EventListener tickResetPressCount = new EventListener() {
		@Override
		public void onEvent(Event event) {
			myPressCount = 0;
		}
	};
	
	/**
	 * Ignored during a flight or a turn so border checks never interrupt those scripts. Direction
	 * 1 is tested against the left border and the other direction against the right. Example with
	 * scale 2, leftBorder 0 and an open left side: xe = (0 - 50*2/2)*2 = -100, so the horse exits
	 * at screen x -100 or less. With a closed left side it turns once screenX - 100 < 0.
	 */
	private EventListener onHorseControlPoint = new EventListener() {
		@Override
		public void onEvent(Event event) {
			if (myFlyScript != null) {
				return;
			}
			if (myTurnScript != null) {
				return;
			}
			float w = 50 * myHorse.vectorScale;
			if (myHorse.getDirection() == 1) {
				if (myArea.leftEntrance) {
					float xe = (myArea.leftBorder - 50 * myHorse.vectorScale / 2) * getVectorScale();
					if (myHorse.getScreenX() <= xe) {
						exit();
						return;
					}
				} else {
					if (myHorse.getScreenX() - w < myArea.leftBorder * getVectorScale()) {
						turn();
						return;
					}
				}
			} else {
				
				if (myArea.rightEntrance) {
					float xe = (myArea.rightBorder + 50 * myHorse.vectorScale / 2) * getVectorScale();
					if (myHorse.getScreenX() >= xe) {
						exit();
						return;
					}
				} else {
					if (myHorse.getScreenX() + w > myArea.rightBorder * getVectorScale()) {
						turn();
						return;
					}
				}
			}
		}
	};
	
	/**
	 * myTurnScript is cleared before the completion check, so even an incomplete turn re-enables
	 * the control-point checks. The identity test stops a callback from a replaced turn from
	 * clearing the newer one.
	 */
	private ScriptListener onTurnFinish = new ScriptListener() {
		@Override
		public void onEvent(Script s) {
			if (s == myTurnScript) {
				myTurnScript = null;
			}
			if(!s.isComplete()) {
				return;
			}
			browse();
		}
	};

	/**
	 * Direction 1 puts the horse in the right half of the area and direction 2 in the left half.
	 * Example with borders 0 and 500 and direction 1: x falls between 250 and 500, then is
	 * multiplied by getVectorScale.
	 */
	public void randomisePositionDirection() {
		if(myHorse == null) {
			return;
		}
		boolean isLeft = Math.random() < 0.5;
		myHorse.setDirection(isLeft ? 1 : 2);
		myHorse.headDown = true;
		float x = 0;
		if(isLeft) {
			float mn = myArea.leftBorder + (myArea.rightBorder-myArea.leftBorder)/2;
			x = RandomUtils.randomFloat(mn, myArea.rightBorder);
		} else {
			float mn = myArea.leftBorder;
			x = RandomUtils.randomFloat(mn, mn + (myArea.rightBorder-myArea.leftBorder)/2);
		}
		myHorse.setX(x*getVectorScale());
	}
	
	/**
	 * Throws if the horse was disposed while still parented, instead of removing a disposed child.
	 */
	private void removeHorse() {
		if (!haveHorse()) {
			return;
		}
		myHorse.onControlPoint.removeListener(onHorseControlPoint);
		if (myHorse.isDisposed()) {
			throw new RuntimeException("Horse is already disposed");
		}
		getContentContainer().removeChild(myHorse);
		myHorse.setTicker(null);
	}

	/**
	 * randomInt(10, 15) times 60 times 1000 gives the delay in ms; for 12 that is 720000.
	 * Cancelling before start restarts any pending countdown, and when it fires tickExit calls
	 * walkOut.
	 */
	private void scheduleExit() {
		float deltaFrames = RandomUtils.randomInt(10, 15) * 60;
		long deltaMs = (long) (deltaFrames * 1000);
		myExitTimer.setDelay(deltaMs);
		myExitTimer.cancel();
		myExitTimer.start();
	}
	
	private int randomiseEntrance() {
		return Math.random() < 0.5 ? 1 : 2;
	}

	/**
	 * Any running turn is cancelled first so only one turn script is tracked.
	 */
	private void turn() {
		if(myTurnScript != null) {
			myTurnScript.cancel();
		}
		myTurnScript = new HorseTurnScript(myHorse);
		myTurnScript.onFinishCallback = onTurnFinish;
		myHorse.runScriptSmooth(myTurnScript);
	}
	
	private void update() {
		updateLife();
		updateLight();
	}
	
	private void updateLife() {
		if(needSendAway()) {
			if(!haveHorse()) {
				return;
			}
			walkOut();
		}
	}
	
	/**
	 * Fills Stage.current().baseMatrix in place with the transform for this distance, the ground
	 * place and myColor, then applies it to the horse.
	 */
	private void updateLight() {
		float[] cm = Stage.current().baseMatrix;
		String place = "ground";
		stageModel.findColorTransform(cm, getDistance(), place, myColor);
		myHorse.setColorTransform(cm);
	}

	/**
	 * With both sides open the direction is random. With only the left side open the horse faces
	 * 2, and with the left side closed it faces 1.
	 */
	void walkIn() {
		int dir = myArea.leftEntrance ? (myArea.rightEntrance ? Direction.fromValue(randomiseEntrance()) : 2) : 1;
		if (dir == 0) {
			AppLog.error("WalkingHorsePart.walkIn(), no entrance");
			return;
		}
		// Random walk-in distance from 0 to 100 units, scaled below and measured from the start
		// point in the facing direction.
		float targetScreenX = (float) (Math.random() * 100);
		// Debug override, active only with AppLog.debugEnabled: with a left entrance the horse
		// enters facing 2 and walks 500 units.
		if (AppLog.debugEnabled && DEBUG_WALK_IN) {
			if (myArea.leftEntrance) {
				targetScreenX = 500;
				dir = 2;
			}
		}
		myHorse.setDirection(dir);
		
		// start just beyond the visible stage edge, in content coordinates
		float screenX;
		// Facing 2, the horse enters from the left. The stage's left edge is converted into
		// content coordinates, and the horse starts 25 units beyond it but no farther out than 25
		// units past leftBorder. Example at scale 1 with the edge at -40 and leftBorder 0:
		// max(-25, -65) = -25.
		if (dir == 2) {
			myTempPoint.set(0, 0);
			DisplayUtil.localToGlobal(myLandscape.stage, myTempPoint, myTempPoint);
			DisplayUtil.globalToLocal(getContentContainer(), myTempPoint, myTempPoint);
			float fx =  myTempPoint.x;
			screenX = Math.max((myArea.leftBorder - 25) * getVectorScale(), fx - 25 * getVectorScale());
			targetScreenX = screenX + targetScreenX * getVectorScale();
		} else {
			// Mirror of the left case, using the stage's right edge, rightBorder and min.
			myTempPoint.set(myLandscape.stage.getWidth(), 0);
			DisplayUtil.localToGlobal(myLandscape.stage, myTempPoint, myTempPoint);
			DisplayUtil.globalToLocal(getContentContainer(), myTempPoint, myTempPoint);
			float fx =  myTempPoint.x;
			screenX = Math.min((myArea.rightBorder + 25) * getVectorScale(), fx + 25 * getVectorScale());
			targetScreenX = screenX - targetScreenX * getVectorScale();
		}
		myHorse.setScreenX(screenX);
		myHorse.headDown = false;
		// The horse walks to the target and then browses, as one group; scheduleExit starts the
		// countdown to walkOut.
		ScriptGroup sg = new ScriptGroup();
		HorseWalkScript s = new HorseWalkScript(myHorse);
		s.setTargetScreenX(targetScreenX);
		sg.add(s);
		sg.add(new HorseBrowseScriptAlpha(myHorse));
		myHorse.runScript(sg);
		scheduleExit();
	}

	public void setColor(int color) {
		myColor = color;
	}

	public void setDistanceScale(float scale) {
		myDistanceScale = scale;
	}

	public void setName(String name) {
		myName = name;
	}

	public void walkOut() {
		// Both sides open gives a random side, only left gives 1, only right gives 2, and neither
		// gives 0, which logs and returns.
		int dir = myArea.leftEntrance ? (myArea.rightEntrance ? randomiseEntrance() : 1) : (myArea.rightEntrance ? 2 : 0);
		if (dir == 0) {
			AppLog.error("WalkingHorsePart.walkOut(), no entrance");
			return;
		}
		float sx;
		if (dir == 1) {
			// The target is one unit past the exit threshold in onHorseControlPoint, so that check
			// reaches exit() and the host is told. Example at scale 1 with leftBorder 0: the
			// target is -26 and the threshold -25.
			float wo = myArea.leftBorder - 50 * myHorse.vectorScale / 2 - 1;
			sx = wo * getVectorScale();
		} else {
			float wo = myArea.rightBorder + 50 * myHorse.vectorScale / 2 + 1;
			sx = wo * getVectorScale();
		}
		ScriptGroup s = new ScriptGroup();
		HorseHeadScript hs = new HorseHeadScript(myHorse);
		hs.direction = 4;
		s.add(hs);
		HorseWalkScript ws = new HorseWalkScript(myHorse);
		ws.setTargetX(sx);
		s.add(ws);
		myHorse.runScriptSmooth(ws);
	}
	
	public void browse() {
		HorseBrowseScriptAlpha s = new HorseBrowseScriptAlpha(myHorse);
		myHorse.runScriptSmooth(s);
	}
	
	/**
	 * Needs doStart to have run, because the sound controller and exit timer are created there.
	 */
	@Override
	protected void doAttach() {
		addHorse();
		myHorse.setPlay(isPlay());
		mySoundController.setPlay(isPlay());
		mySoundController.start();
		
		scheduleExit();
	}
	
	@Override
	protected void doDetach() {
		// Stopping the timer first keeps tickExit from calling walkOut on a horse that is being
		// removed.
		myExitTimer.stop();
		removeHorse();
	}
	
	@Override
	protected void doDispose() {
		myDisposeCount++;
		// Listener and sound teardown run only once started, because doStart created those
		// objects. If the tap-listener detach throws, the state is logged and the method returns
		// before the rest of the teardown and the horse dispose.
		if(myIsStarted) {
			try {
				myTapListener.detach();
			} catch (Exception e) {
				String details = "myIsStarted=" + myIsStarted; 
				details += ", myResetPressCountTimer=" + myResetPressCountTimer;
				details += ", myDisposeCount=" + myDisposeCount;
				AppLog.warn(details);
				return;
			}
			mySoundController.dispose();
			mySoundController = null;
			myExitTimer.dispatcher.removeListener(tickExit);
			myResetPressCountTimer.dispatcher.removeListener(tickResetPressCount);
		}
		myHorse.dispose();
	}
	
	/**
	 * Pausing stops the exit countdown. Resuming starts a fresh random one only with the horse on
	 * stage and not flying, since the end of a flight schedules its own.
	 */
	@Override
	protected void doPlay(boolean play) {
		myHorse.setPlay(play);
		mySoundController.setPlay(play);
		if(!play) {
			myExitTimer.stop();
		} else if(haveHorse() && myFlyScript == null) {
			scheduleExit();
		}
	}
	
	/**
	 * addHorse adds the horse to this target, but removeHorse always removes it from
	 * getContentContainer(), so an override must keep the two consistent.
	 */
	protected TargetAndAnchor doRandomiseTargetAndAnchor() {
		TargetAndAnchor p = new TargetAndAnchor();
		p.target = getContentContainer();
		return p;
	}
	
	/**
	 * A full or day change runs update for life and light; a light-only change refreshes just the
	 * colour transform.
	 */
	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		if(delta.all || delta.day) {
			update();
		} else if(delta.light) {
			updateLight();
		}
	}
	
	@Override
	protected void doStart() {
		mySoundController = new HorseSoundController(getSoundManager(), myHorse.getRole());
		mySoundController.providePan = new FloatTask() {
			
			@Override
			public float run() {
				// Maps screen x over the landscape width to -1..1: x 0 gives -1, half width gives
				// 0, full width gives 1.
				float r =  myHorse.getScreenX()/getLandscape().getWidth();
				return 2 * r - 1;
			}
		};
		
		myHorse.setScale(myDistanceScale * getVectorScale());
		//hit rect
		myHorse.vectorScale = getVectorScale();
		myHorse.setHitRect(new Rectangle(-50 * myHorse.vectorScale/2, -50 * myHorse.vectorScale/2, 50 * myHorse.vectorScale, 50 * myHorse.vectorScale));
		
		// scheduleExit replaces this 1000 ms delay before every start.
		myExitTimer = new Timer(1000, 1);
		myExitTimer.dispatcher.addListener(tickExit);
		myResetPressCountTimer = new Timer(5000, 1);
		myResetPressCountTimer.dispatcher.addListener(tickResetPressCount);
		myTapListener.attach(myHorse, onTap);
		myHorse.setInteractive(true);
	}
	
	public HorseWalkingArea getArea() {
		return myArea;
	}

	public Horse getHorse() {
		return myHorse;
	}

	public String getName() {
		return myName;
	}
	
	/**
	 * Read by walkIn only when AppLog.debugEnabled is true as well.
	 */
	public static Boolean DEBUG_WALK_IN = false;
}
