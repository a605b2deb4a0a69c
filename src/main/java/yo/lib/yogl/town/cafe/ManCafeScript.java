/*
 * Keeps a seated man busy at his chair. A drink loop alternates drinkUp and drinkDown animations
 * on random timers, and a toast timer sometimes makes the whole table drink. Exit and leaving
 * timers set a pending exit, which waits for the current drink to finish before a route script
 * takes the man away. Cafe open changes and stage model changes start or clear the leaving timer.
 * Without a chair location no exit is ever scheduled, so the script does not end by itself.
 */
package yo.lib.yogl.town.cafe;

import dragonBones.Armature;
import dragonBones.animation.Animation;
import dragonBones.events.AnimationEvent;

import app.runtime.FloatRange2;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.ValueEvent;

import java.util.ArrayList;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;

import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManBody;
import yo.lib.yogl.town.man.ManRouteScript;
import yo.lib.yogl.town.man.ManScript;
import yo.lib.yogl.town.street.StreetLocation;

/**
 * Stay in a cafe for some time
 */
public class ManCafeScript extends ManScript {
	/**
	 * Random delay ranges for the timers below, in the same units as the dt passed to doTick.
	 */
	private static final FloatRange2 DRINK_UP_RANGE = new FloatRange2(5000, 60000);
	private static final FloatRange2 DRINK_DOWN_RANGE = new FloatRange2(2000, 4000);
	private static final FloatRange2 TOAST_RANGE = new FloatRange2(5000, 60000);
	private static final FloatRange2 LEAVING_RANGE = new FloatRange2(2000, 10000);
	private CafeChairLocation myLocation;
	private Armature mySitArmature;

	public ManCafeScript(Man man) {
		this(man, null);
	}

	public ManCafeScript(Man man, CafeChairLocation location) {
		super(man);
		myLocation = location;
	}

	private EventListener onCafeOpenChange = new EventListener() {
		public void onEvent(Event event) {
			updateLeaving();
		}
	};

	private EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event event) {
			YoStageModelDelta delta = (YoStageModelDelta) ((ValueEvent)event).value;
			if (delta.all || delta.weather) {
				updateLeaving();
			}
		}
	};

	/**
	 * A drink ends only when the drinkDown animation completes, not when its timer fires.
	 */
	private EventListener onAnimationComplete = new EventListener() {
		public void onEvent(Event event) {
			AnimationEvent ev = (AnimationEvent)event;
			if (myIsDrinking && GeneralUtils.equalsNullSafe(ev.getAnimationName(), "drinkDown")) {
				myIsDrinking = false;
			}
		}
	};

	/**
	 * Each timer is -1 when idle; myExitPending stays set until the man has stopped drinking.
	 */
	private long myDrinkUpTimer = -1;
	private long myDrinkDownTimer = -1;
	private boolean myIsDrinking = false;
	private long myToastTimer = -1;
	private long myExitTimer = -1;
	private long myLeavingTimer = -1;
	private boolean myExitPending = false;

	/**
	 * Setting location.man is what makes Cafe and CafeTable count this chair as taken. The sit
	 * armature is held on the drinkUp pose and stopped, and the first drink follows a
	 * DRINK_UP_RANGE delay.
	 */
	protected void doStart() {
		if (myLocation != null) {
			myLocation.man = myMan;
		}

		mySitArmature = myMan.getBody().selectArmature(ManBody.SIT_ARMATURE);

		Animation animation = mySitArmature.getAnimation();
		animation.gotoAndStop("drinkUp");
		mySitArmature.addEventListener("complete", onAnimationComplete);

		myMan.getBody().setPlay(true);

		if (myLocation != null) {
			myExitTimer = (long) RandomUtils.randomFloatInRange(myLocation.cafe.stayRange);
			scheduleToast();
		}

		if (myMan.getLandscape() != null) {
			myMan.getLandscape().getStageModel().onChange.add(onStageModelChange);
		}
		if (myLocation != null) {
			myLocation.cafe.onOpenChange.add(onCafeOpenChange);
		}

		myMan.getBody().getCurrentArmature().getAnimation().stop();

		scheduleDrinkUp();
	}

	/**
	 * Keeps a leaving countdown running only while the man should go. If the cafe closes while no
	 * timer runs, isStay is false and isNotLeaving is true, so a delay of 2000 to 10000 starts,
	 * and reopening in good weather before it fires clears it. When the two flags agree nothing
	 * changes, so repeated events never restart the countdown.
	 */
	private void updateLeaving() {
		if (myLocation == null) return;

		boolean isStay = myLocation.cafe.isOpen() && myLocation.cafe.isGoodWeather();
		boolean isNotLeaving = !(myLeavingTimer != -1);
		if (isStay == isNotLeaving) return;
		if (isStay) {
			myLeavingTimer = -1;
		} else {
			myLeavingTimer = (long) RandomUtils.randomFloatInRange(LEAVING_RANGE);
		}
	}

	/**
	 * The exit starts only when no drink is in progress and the man still belongs to a street
	 * life; otherwise the pending flag waits for a later tick.
	 */
	protected void doTick(float dt) {
		if (myDrinkUpTimer != -1) {
			myDrinkUpTimer -= dt;
			if (myDrinkUpTimer < 0) {
				myDrinkUpTimer = -1;
				drinkUp();
			}
		}
		if (myDrinkDownTimer != -1) {
			myDrinkDownTimer -= dt;
			if (myDrinkDownTimer < 0) {
				myDrinkDownTimer = -1;
				drinkDown();
			}
		}
		if (myToastTimer != -1) {
			myToastTimer -= dt;
			if (myToastTimer < 0) {
				myToastTimer = -1;
				toast();
				scheduleToast();
			}
		}

		if (myExitTimer != -1) {
			myExitTimer -= dt;
			if (myExitTimer < 0) {
				myExitTimer = -1;
				myExitPending = true;
			}
		}

		if (myLeavingTimer != -1) {
			myLeavingTimer -= dt;
			if (myLeavingTimer < 0) {
				myLeavingTimer = -1;
				myExitPending = true;
			}
		}
		if (myExitPending && !myIsDrinking && myMan.getStreetLife() != null) {
			exitCafe();

		}
	}


	/**
	 * Toasting needs a table with at least two seated men, and this man must not be mid-drink.
	 */
	private boolean canToast() {
		CafeTable table = myLocation.table;
		if (table == null) return false;
		if (table.findMenCount() < 2) return false;
		if (myIsDrinking) return false;
		return true;
	}

	/**
	 * When the table cannot toast, nothing happens here, but doTick still schedules the next
	 * toast.
	 */
	private void toast() {
		if (!canToast()) return;
		CafeTable table = myLocation.table;
		if (table == null) return;
		table.requestToast(myMan);
		drinkUp();
	}

	/**
	 * Picks a finish and a route that starts at this chair, and gives the man a ManRouteScript.
	 */
	private void exitCafe() {
		if (myLocation == null) return;

		StreetLocation finish = myMan.getStreetLife().getMenController().randomiseRouteFinish(myMan, myLocation);
		ArrayList<StreetLocation> route = myMan.getStreetLife().getMenController().randomiseRoute(myLocation, finish);
		ManRouteScript routeScript = new ManRouteScript(myMan, route);
		myMan.runScript(routeScript);
	}

	public void requestToast() {
		if (!canToast()) return;
		drinkUp();
	}

	/**
	 * A call that arrives mid-drink only pushes the next drink back. Otherwise drinkUp plays once
	 * and the matching drinkDown is due 2000 to 4000 later.
	 */
	private void drinkUp() {
		if (myIsDrinking) {
			scheduleDrinkUp();
			return;
		}
		myIsDrinking = true;
		Animation animation = myMan.getManBody().getCurrentArmature().getAnimation();
		animation.setTimeScale(1.0f);
		animation.gotoAndPlay("drinkUp", 1);
		scheduleDrinkDown();
	}

	/**
	 * Plays drinkDown once and schedules the next drinkUp; myIsDrinking is cleared when this
	 * animation completes.
	 */
	private void drinkDown() {
		Animation animation = myMan.getManBody().getCurrentArmature().getAnimation();
		animation.setTimeScale(1.0f);
		animation.gotoAndPlay("drinkDown", 1);
		scheduleDrinkUp();
	}

	/**
	 * Releases the chair by clearing man and removes the listeners that doStart added.
	 */
	protected void doFinish() {		
		if (myLocation != null) {
			myLocation.man = null;
		}
		mySitArmature.removeEventListener("complete", onAnimationComplete);

		if (myLocation != null) {
			myLocation.cafe.onOpenChange.removeListener(onCafeOpenChange);
		}

		if (myMan.getLandscape() != null) {
			myMan.getLandscape().getStageModel().onChange.removeListener(onStageModelChange);
		}
		mySitArmature = null;

		if (myIsCancelled) return;
	}

	private void scheduleDrinkDown() {
		myDrinkDownTimer = (long) RandomUtils.randomFloatInRange(DRINK_DOWN_RANGE);
	}

	private void scheduleDrinkUp() {
		myDrinkUpTimer = (long) RandomUtils.randomFloatInRange(DRINK_UP_RANGE);
	}

	private void scheduleToast() {
		myToastTimer = (long) RandomUtils.randomFloatInRange(TOAST_RANGE);
	}
}
