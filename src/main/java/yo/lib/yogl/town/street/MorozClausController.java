/*
 * Keeps at most two seasonal walkers on the streets, one in a primary slot and one in a secondary
 * slot of a two-element list. Enabling decides who fills each slot from the location: CIS
 * locations get Moroz as primary and Claus as secondary, and elsewhere only Claus appears. It
 * spawns the primary at once and arms a timer whose tick spawns the secondary. When a man exits,
 * the shared exit listener sends the primary straight back out while enabled; otherwise it
 * disposes the man, clears his slot and, for the secondary, re-arms the timer.
 */
package yo.lib.yogl.town.street;

import app.runtime.AppLog;
import app.runtime.FloatRange2;
import app.runtime.ui.actor.ActorEvent;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.script.Script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.StringUtils;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationInfo;
import yo.lib.yogl.stage.landscape.monitors.NewYearMonitor;
import yo.lib.yogl.town.creature.StreetWalkScript;
import yo.lib.yogl.town.man.ClassicManFactory;
import yo.lib.yogl.town.man.NewMan;
import yo.lib.yogl.town.man.moroz.Moroz;

/**
 * Controlling two male characters: Moroz and Claus.
 */
public class MorozClausController {

	/**
	 * These are slot indices into myMen.
	 */
	public static final int PRIMARY = 0;
	public static final int SECONDARY = 1;

	/**
	 * The delay before the secondary appears is drawn anew on each schedule, between 5 000 ms and
	 * 300 000 ms.
	 */
	private static final FloatRange2 SECONDARY_SPAWN_RANGE_MS = new FloatRange2(5000f, 5 * 60000);

	/**
	 * The list is fixed-size from Arrays.asList, so slots are only replaced with set(), and null
	 * means the slot is empty.
	 */
	private List<Moroz> myMen;
	private boolean myIsEnabled;
	private Timer myTimer;
	private String myPrimaryName;
	private String mySecondaryName;
	private MenController myHost;

	/**
	 * When a moroz leaves, the primary one enters again, the others are disposed.
	 */
	private EventListener onManExit = new EventListener(){
		@Override
		public void onEvent(Event event) {
			Moroz moroz = (Moroz)((ActorEvent)event).actor;
			int index = myMen.indexOf(moroz);
			if (index == -1) {
				AppLog.assertFail("moroz not found in array");
				return;
			}
			// The man is detached from his street location whether he is re-entered or disposed.
			moroz.selectStreetLocation(null);
			
			// Only slot 0 is recycled. When disabled, even the primary falls through and is
			// disposed, so switching off empties the streets as men leave.
			if (myIsEnabled && index == 0) {
				// immediately run again
				enterRandomly(index, moroz);
				return;
			}
			
			moroz.onExit.removeListener(this);
			moroz.dispose();
			if (myMen.get(index) == null) {
				AppLog.error("moroz man is not found");
			}
			myMen.set(index, null);
			
			// The secondary comes back after a fresh random delay, not immediately.
			if (myIsEnabled && index == 1) scheduleSecondarySpawn();
		}
	};

	private final EventListener tick = new EventListener(){
		@Override
		public void onEvent(Event event) {
			spawn(SECONDARY);
		}
	};
	
	
	
	public MorozClausController(MenController controller) {
		myMen = Arrays.asList(new Moroz[2]);
		myHost = controller;
		// The tick listener is added once here; scheduleSecondarySpawn only changes the delay and
		// restarts this same timer.
		myTimer = new Timer(1000, 1);
		myTimer.dispatcher.add(tick);
	}

	
	private void enterRandomly(int index, Moroz moroz) {
		Street street = myHost.randomiseStreet();
		// With NewYearMonitor.DEBUG set, the random street is replaced by the street at the first
		// of the street life's man street indices.
		if (NewYearMonitor.DEBUG) street = myHost.getStreetLife().streets.get(myHost.getStreetLife().manStreetIndices.get(0));
		moroz.selectStreetLocation(myHost.randomiseStreetEntrance(street));
		Script script = new StreetWalkScript(moroz, street);
		moroz.runScript(script);
	}


	private void scheduleSecondarySpawn() {
		myTimer.cancel();
		myTimer.setDelay((long)RandomUtils.randomFloatInRange(SECONDARY_SPAWN_RANGE_MS));
		myTimer.start();
	}
	
	public Moroz createMan(int i) {
		ClassicManFactory factory = myHost.getFactory();
		String type = "moroz";
		Moroz moroz = (Moroz) factory.createMan(type);
		// onManExit disposes men itself, because it decides per slot whether a man is reused.
		moroz.autoDisposeOnExit = false;
		// The role is Moroz when "primary is moroz" equals "slot is primary". In CIS slot 0 gives
		// true==true, so MOROZ, and slot 1 gives true!=false, so CLAUS. Outside CIS slot 0 gives
		// false!=true, so CLAUS.
		boolean sign = GeneralUtils.equalsNullSafe(myPrimaryName, "moroz");
		boolean si = i == PRIMARY;
		if (sign == si) {
			moroz.role = NewMan.MOROZ;
		}
		else {
			moroz.role = NewMan.CLAUS;
			type = "claus";
		}
		// This builds three tap sound names from the type and the numbers 1 to 3. The loop reuses
		// parameter i, which is no longer read after si.
		ArrayList<String> list = new ArrayList<String>();
		for (i = 0; i < 3; i++) {
			list.add(type + "-" + StringUtils.padTwoDigits(i + 1));
		}
		moroz.tapSoundNames = list.toArray(new String[list.size()]);
		
		moroz.getParticleHost().particleManager = myHost.getStreetLife().getParticleManager();
		moroz.randomise();
		// Every created man reports his exit to the shared onManExit, which finds his slot by
		// indexOf.
		moroz.onExit.add(onManExit);
		return moroz;
	}
	

	public void dispose() {
		if (myMen.get(0) != null) {
			Moroz m = myMen.get(0);
			m.selectStreetLocation(null);
			m.onExit.removeListener(onManExit); // because below we artificially dispose the man
			m.dispose();
			myMen.set(0, null);
		}
		if (myMen.get(1) != null) {
			Moroz m = myMen.get(1);
			m.selectStreetLocation(null);
			m.onExit.removeListener(onManExit);
			m.dispose();
			myMen.set(1, null);
		}
		myTimer.dispatcher.removeListener(tick);
		if (myTimer.isRunning()) myTimer.stop();
		myTimer = null;
	}


	/**
	 * Disabling only stops the timer. Men already walking keep going until they exit, and then
	 * onManExit disposes them.
	 */
	public void setEnabled(boolean enabled) {
		if (myIsEnabled == enabled) return;
		myIsEnabled = enabled;
		
		if (!enabled) {
			if (myTimer.isRunning()) myTimer.stop();
			return;
		}
		
		LocationInfo info = myHost.getStreetLife().getLandscape().getStageModel().getLocation().getInfo();
		// Outside CIS locations only Claus appears and no secondary is scheduled, because
		// mySecondaryName is null.
		myPrimaryName = "claus";
		mySecondaryName = null;
		if (info.isCis()) {
			myPrimaryName = "moroz";
			mySecondaryName = "claus";
		}
		spawn(PRIMARY);
		
		// The timer is armed only when a secondary exists and its slot is still empty.
		if (mySecondaryName != null && myMen.get(1) == null) scheduleSecondarySpawn();
	}


	/**
	 * Reuses the man already in slot i, or creates one and stores him, then sends him to a random
	 * street.
	 */
	public void spawn(int i) {
		Moroz moroz = myMen.get(i);
		if (moroz == null) {
			moroz = createMan(i);
			myMen.set(i, moroz);
		}
		enterRandomly(i, moroz);
	}

}
