/*
 * Keeps up to two animated walkers on the landscape, each a WalkingHorsePart child drawn from a
 * per-role MovieClipVectorSource (role 0 or role 1) that the landscape supplies. On attach it
 * reuses any sources the landscape already holds. If the role-0 source is missing, it preloads one
 * role after a timer delay, and once that source arrives the other role is scheduled the same way.
 * A spawn timer adds a walking-in child whenever fewer children exist than the limit worked out in
 * updateNextSpawn, and spawns and exits both recompute that limit. Each child acquires sprites
 * from its role's source, and the matching release happens when it exits, on detach, or when
 * winter removes all children.
 */
package yo.lib.yogl.stage.landscape.parts.horse;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.display.AnimatedSprite;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.CallbackTask;
import app.task.composite.Task2;
import app.runtime.ui.actor.Actor;
import yo.lib.yogl.animals.horse.Horse;
import app.runtime.ui.location.LocationTransform;
import app.ui.box.MovieClipVectorSource;

import java.util.ArrayList;

import rs.lib.util.GeneralUtils;
import rs.lib.util.RandomUtils;
import rs.lib.util.Timer;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class WalkingHorsesPart extends LandscapePart {
	/**
	 * how long to wait before ignite first role preload
	 */
	private static final long FIRST_PRELOAD_IGNITION_DELAY = 1000L;
	/**
	 * how long to wait before ignite second role preload
	 */
	private static final long SECOND_PRELOAD_IGNITION_DELAY = 1000L;
	public ArrayList<HorseWalkingArea> areas;
	private CallbackTask myRolesLoadedTask;
	/**
	 * Completes myRolesLoadedTask once both requests made in doCreatePreloadTask have answered;
	 * the count must equal exactly 2, so any later callback does nothing.
	 */
	private MovieClipVectorSource.ReadyCallback onRoleLoaded = new MovieClipVectorSource.ReadyCallback() {
		@Override
		public void onReady(MovieClipVectorSource source) {
			myRoleLoadedCount++;
			if (myRoleLoadedCount == 2) {
				myRolesLoadedTask.done();
			}
		}
	};
	/**
	 * how many roles are loaded
	 */
	private int myRoleLoadedCount = 0;
	/**
	 * Fires when the preload timer elapses and asks the landscape for the pending role's source;
	 * the answer arrives in onMovieClipVectorSourceReady.
	 */
	private EventListener tickIgnitePreload = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (myRoleToPreload == -1) {
				AppLog.error("WalkingHorsesPart.tickIgnitePreload(), myRoleToPreload is -1, skipped");
				return;
			}
			myLandscape.requestHorseSource(myRoleToPreload, onMovieClipVectorSourceReady);
		}
	};

	/**
	 * Stores the arrived source under the pending role, clears the pending marker and passes the
	 * other role on (role 0 gives 1, role 1 gives 0). Answers that come after detach or without a
	 * source are dropped, and in winter no spawn is scheduled.
	 */
	private MovieClipVectorSource.ReadyCallback onMovieClipVectorSourceReady = new MovieClipVectorSource.ReadyCallback() {
		@Override
		public void onReady(MovieClipVectorSource source) {
			if (!myIsAttached) {
				return;
			}
			if (source == null) {
				return;
			}
			if (myRoleToPreload == -1) {
				AppLog.error("WalkingHorsesPart.onMovieClipVectorSourceReady(), myRoleToPreload = -1, skipped");
				return;
			}
			mySources[myRoleToPreload] = source;
			int role = myRoleToPreload;
			myRoleToPreload = -1;
			// The other role follows later.
			scheduleSecondRolePreload(1 - role);
			if (!canLive()) {
				return;
			}
			updateNextSpawn();
		}
	};
	/**
	 * Each tick adds one walking-in child, then lets updateNextSpawn decide whether to schedule
	 * the next one.
	 */
	private EventListener tickSpawn = new EventListener() {
		@Override
		public void onEvent(Event e) {
			if (AppLog.isTestMode) return;
			spawnEntrance();
			updateNextSpawn();

		}
	};
	/**
	 * Divided by the texture density ratio in createHorsePart before it is given to each child.
	 */
	public float distanceScale = 1;
	/**
	 * 0 - horse source, release it in release call, may be null
	 * 1 - cow source, release it in release call, may be null
	 */
	private MovieClipVectorSource[] mySources = new MovieClipVectorSource[2];
	/**
	 * Role waiting for its preload timer, or -1 when none is pending.
	 */
	private int myRoleToPreload = -1;
	/**
	 * Both counts rise in addHorsePart: role 1 is not picked once myCowCount is 1, and
	 * myHorseCount 2 selects the second role-0 name and color.
	 */
	private int myCowCount = 0;
	private int myHorseCount = 0;
	private Timer myPreloadIgnitionTimer;
	private Timer mySpawnTimer;

	public WalkingHorsesPart(String name) {
		this(name, null);
	}

	public WalkingHorsesPart(String name, String className) {
		super(name, className);

		setDistance(1000);
		myPreloadIgnitionTimer = new Timer(FIRST_PRELOAD_IGNITION_DELAY, 1);
		long spawnPeriod = 1000L;
		mySpawnTimer = new Timer(spawnPeriod, 1);
	}

	/**
	 * Picks an area at random; if it matches the first child's area and more than one area exists,
	 * switches to index 1, or to 0 unless 0 was drawn, e.g. three areas with the first child at
	 * index 1: drawing 1 gives index 0.
	 */
	private WalkingHorsePart addHorsePart() {
		HorseWalkingArea hwa = null;
		if (myChildren.size() != 0) {
			hwa = ((WalkingHorsePart) myChildren.get(0)).getArea();
		}
		HorseWalkingArea hwa2;
		int index = RandomUtils.randomInt(0, areas.size() - 1);
		hwa2 = areas.get(index);
		if (hwa != null && hwa2 == hwa && areas.size() > 1) {
			if (index == 0) index = 1; else index = 0;
			hwa2 = areas.get(index);
		}

		boolean horseAvaliable = mySources[0] != null;
		boolean cowAvaliable = mySources[1] != null;
		if (myCowCount == 1) cowAvaliable = false;

		// Role 1 is used when no role-0 source exists, or on a 50% roll when both sources exist
		// and no role-1 child has been counted yet.
		boolean newRole = !horseAvaliable;
		if (horseAvaliable && Math.random() < 0.5 && cowAvaliable) {
			newRole = true;
		}
		int role = 0;
		if (newRole) {
			role = 1;
			myCowCount++;
		} else {
			myHorseCount++;
		}

		WalkingHorsePart wp = createHorsePart(role, hwa2);
		if (wp == null) return null;
		add(wp);

		// White by default; the second role-0 child gets a lighter grey, a 5% roll gives a dark
		// shade, and on weekends the brown pair overrides both, so the weekend wins over the roll.
		int color = 0xffffff;
		if (role == 0) {
			wp.setName("Millie");
			if (myHorseCount == 2) {
				wp.setName("Franky");
				color = 0xe5e4e4;

			}

			if (Math.random() < 0.05f) {
				wp.setName("Oilly");
				color = 0x555555;
			}
			if (stageModel.momentModel.day.isWeekend()) {
				wp.setName("Billy");
				color = 0xbf9260;
				if (myHorseCount == 2) {
					wp.setName("Washy");
					color = 0xedbe8a;
				}
			}


		} else if (role == 1) {
			wp.setName("Marfa");
		}
		wp.setColor(color);
		return wp;
	}

	private boolean canLive() {
		return !GeneralUtils.equalsNullSafe(stageModel.getDay().getSeasonId(), SeasonMap.SEASON_WINTER);
	}

	private boolean haveSource() {
		return mySources[0] != null || mySources[1] != null;
	}

	/**
	 * Releases one acquire per child on its role's source; since the loop always reads the last
	 * entry, it ends only if dispose drops the part from myChildren.
	 */
	private void removeAllChildren() {
		if (!haveSource()) return;
		while (myChildren.size() != 0) {
			WalkingHorsePart wp = (WalkingHorsePart) myChildren.get(myChildren.size() - 1);
			Horse iWritten = wp.getHorse();
			int role = iWritten.getRole();
			mySources[role].release();
			wp.dispose();
		}
	}

	/**
	 * Adds one or two walking-in children at attach, only one when the role-0 source is missing or
	 * only one area exists.
	 */
	private void saturate() {
		int count = RandomUtils.randomInt(1, 2);
		if (WalkingHorsePart.DEBUG_WALK_IN) count = 1;
		if (mySources[0] == null || areas.size() == 1) {
			count = 1;
		}
		for (int i = 0; i < count; i++) {
			WalkingHorsePart wp = addHorsePart();
			wp.walkIn();
		}
	}

	/**
	 * Does nothing when the landscape already holds this role's source; otherwise marks it pending
	 * and restarts the preload timer, shortened to 100 ms in debug builds.
	 */
	private void scheduleSecondRolePreload(int role) {
		if (role == -1) {
			AppLog.assertFail("scheduleSecondRolePreload() role is -1, skipped");
			return;
		}
		if (myLandscape.getHorseSource(role) != null) return;
		myRoleToPreload = role;
		long delay = SECOND_PRELOAD_IGNITION_DELAY;
		if (AppLog.debugEnabled) {
			delay = 100L;
		}
		myPreloadIgnitionTimer.setDelay(delay);
		myPreloadIgnitionTimer.cancel();
		myPreloadIgnitionTimer.start();
	}

	private void spawn() {
		WalkingHorsePart wp = addHorsePart();
		if (wp == null) return;
		wp.randomisePositionDirection();
		wp.browse();
	}

	private void spawnEntrance() {
		WalkingHorsePart wp = addHorsePart();
		wp.walkIn();
	}

	/**
	 * Winter clears all children, and the spawn check then keeps the timer stopped because canLive
	 * fails.
	 */
	private void totalUpdate() {
		if (!canLive()) {
			removeAllChildren();
		}
		updateNextSpawn();
	}

	/**
	 * The limit is one child without a role-0 source, otherwise two, dropping back to one when the
	 * only area has different left and right entrances.
	 */
	private void updateNextSpawn() {
		int maxChildren = 1;
		if (mySources[0] != null) {
			maxChildren = 2;
			if (areas.size() == 1) {
				HorseWalkingArea area = areas.get(0);
				if (area.leftEntrance != area.rightEntrance) {
					maxChildren = 1;
				}
			}
		}
		boolean needSpawn = isPlay() && haveSource() && canLive() && (myChildren.size() < maxChildren);
		boolean running = mySpawnTimer.isRunning();
		// When the timer state already matches the need, a running timer keeps its current delay.
		if (needSpawn == running) return;
		if (!needSpawn) {
			mySpawnTimer.stop();
			return;
		}
		// The first child comes after 1 s and later ones after a random 10 to 60 s, e.g. 23.5
		// becomes 23500 ms; in test mode the timer is never started.
		long extraDelay = 1000L;
		if (myChildren.size() > 0) {
			float delay = RandomUtils.randomFloat(10, 60);
			extraDelay = (long) (delay * 1000);
		}
		if (AppLog.isTestMode) {
			return;
		}
		mySpawnTimer.setDelay(extraDelay);
		mySpawnTimer.cancel();
		mySpawnTimer.start();
	}

	/**
	 * Returns null when neither role has a source. The density ratio scales distance: if the
	 * factor for the texture's density is twice densityFactor(1), a distanceScale of 1 becomes
	 * 0.5.
	 */
	public WalkingHorsePart createHorsePart(int role, HorseWalkingArea area) {
		// A source the landscape loaded since attach, as for a store shot, is taken up.
		if (mySources[role] == null) mySources[role] = myLandscape.getHorseSource(role);
		if (!haveSource()) {
			AppLog.error("WalkingHorsesPart.addHorsePart(), source missing, skipped");
			return null;
		}
		// Each acquire is paired with one release in removeAllChildren or onExit.
		AnimatedSprite[] mcs = mySources[role].acquire();
		if (mcs == null) {
			throw new RuntimeException("mcSet is null");
		}
		int i = myChildren.size();
		// Names follow the current child count, so with one child present the new one is horse2.
		WalkingHorsePart wp = new WalkingHorsePart(this, area, role, mcs, "horse" + (i + 1));

		wp.setDistance(myDistance);
		int density = mcs[0].getTextures()[0].getTexture().density;
		float localDensityScale = 1;
		if (density != -1) {
			localDensityScale = DeviceConfig.densityFactor(density) / DeviceConfig.densityFactor(1);
		}
		Actor horse = wp.getHorse();
		wp.setDistanceScale(distanceScale / localDensityScale);
		float scale = getVectorScale();
		horse.setY(area.y * scale);
		LocationTransform lt = area.locationTransform;
		if (lt != null) {
			horse.setLocationTransform(lt);
		}
		return wp;
	}

	@Override
	protected void doAttach() {
		// Only a missing role-0 source starts preloading, and it begins with this random role.
		int initialRole = Math.random() < 0.5 ? 0 : 1;
		if (WalkingHorsePart.DEBUG_WALK_IN) {
			initialRole = 1;
		}
		mySources[0] = myLandscape.getHorseSource(0);
		mySources[1] = myLandscape.getHorseSource(1);
		//load only one first, the second will be loaded later
		if (mySources[0] == null) {
			if (initialRole == -1) {
				AppLog.assertFail("role is -1");
			}
			myRoleToPreload = initialRole;
			myPreloadIgnitionTimer.dispatcher.add(tickIgnitePreload);
			myPreloadIgnitionTimer.start();
		}
		if (canLive() && haveSource()) {
			if (!AppLog.isTestMode) {
				saturate();
			}
		}
		mySpawnTimer.dispatcher.add(tickSpawn);
		updateNextSpawn();
	}

	@Override
	protected Task2 doCreatePreloadTask() {
		// Only in test or offline mode does preloading wait for both roles; otherwise no preload
		// task is returned.
		if (AppLog.isTestMode || AppLog.offline) {
			myRolesLoadedTask = new CallbackTask();
			getLandscape().requestHorseSource(0, onRoleLoaded);
			getLandscape().requestHorseSource(1, onRoleLoaded);
			return myRolesLoadedTask;
		}
		return null;
	}

	@Override
	protected void doDetach() {
		removeAllChildren();
		// Listeners are removed and timers stopped so that no preload or spawn tick reaches a
		// detached part.
		myPreloadIgnitionTimer.dispatcher.remove(tickIgnitePreload);
		myPreloadIgnitionTimer.stop();
		mySpawnTimer.dispatcher.remove(tickSpawn);
		mySpawnTimer.stop();
	}

	@Override
	protected void doDispose() {
		mySources = null;
	}

	@Override
	protected void doPlay(boolean doPlay) {
		mySpawnTimer.setRunning(doPlay);
		if (doPlay) {
			updateNextSpawn();
		}
	}

	@Override
	protected boolean doSpecialEvent(String name) {
		if ("q".equals(name)) {
			spawn();
			return true;
		}
		return false;
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta) {
		// Only whole-model or day changes are handled, since they can change the season.
		if (!haveSource()) return;
		if (delta.all || delta.day) {
			totalUpdate();
		}

	}

	/**
	 * Called for a child that leaves; releases its single acquire, disposes it and may schedule a
	 * replacement.
	 */
	void onExit(WalkingHorsePart wp) {
		int role = wp.getHorse().getRole();
		mySources[role].release();
		wp.dispose();
		updateNextSpawn();
	}


}
