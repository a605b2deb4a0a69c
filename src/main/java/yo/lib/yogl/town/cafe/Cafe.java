/*
 * Models a street cafe: its chairs and tables, whether it is open, and how crowded it is and
 * should be. The constructor subscribes to stage model changes. On each change the open state is
 * rechecked against openTime and closeTime at the local hour, and onOpenChange fires only when
 * that state flips. Day changes copy those times to the attached room. Seated men listen to
 * onOpenChange and call isOpen and isGoodWeather to decide when to leave, and a chair counts as
 * taken when its man field is set. dispose drops the subscription.
 */
package yo.lib.yogl.town.cafe;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.AppLog;
import app.runtime.FloatInterpolator;
import app.runtime.FloatRange2;
import app.runtime.Interpolator2;
import app.runtime.KeyFrame;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import java.util.ArrayList;

import rs.lib.time.TimeRange;
import rs.lib.util.GeneralUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.street.StreetLife;

public class Cafe {
	/**
	 * Expected-crowd curves keyed by local hour, with values from 0 to 1;
	 * findCurrentExpectedDensity picks one by weekday.
	 */
	private static final FloatInterpolator ourWorkdaysDensityInterpolator;
	private static final FloatInterpolator ourFridayDensityInterpolator;
	private static final FloatInterpolator ourSaturdayDensityInterpolator;
	private static final FloatInterpolator ourSundayDensityInterpolator;

	/**
	 * The open flag is recomputed on every change, but room times are refreshed only on day
	 * changes. onOpenChange carries no payload and fires only on a transition, so listeners see
	 * each opening or closing once.
	 */
	private final EventListener onStageModelChange = new EventListener() {
		public void onEvent(Event event) {
			boolean isDayChange = ((YoStageModelDelta) ((ValueEvent) event).value).day;
			if (isDayChange) {
				updateOpenCloseTime();
			}
			boolean isOpen = checkOpen();
			if (myIsOpen != isOpen) {
				myIsOpen = isOpen;
				onOpenChange.dispatch(null);
			}
		}
	};
	private StreetLife myStreetLife;
	public Signal onOpenChange = new Signal();
	/**
	 * Range from which each ManCafeScript draws how long the man stays before a pending exit.
	 */
	public FloatRange2 stayRange = new FloatRange2(30 * 1000, 60 * 1000);
	public String name = null;
	private Room myRoom = null;
	public float openTime = 9;
	public float closeTime = 1;
	private boolean myIsOpen = false;

	/**
	 * addChair also registers each chair as a street location.
	 */
	private ArrayList<CafeTable> myTables = new ArrayList();
	private ArrayList<CafeChairLocation> myChairs = new ArrayList<CafeChairLocation>();

	static {
		KeyFrame kf[];
		kf = new KeyFrame[] {
				new KeyFrame(0, 0.0f),
				new KeyFrame(7, 0.0f),
				new KeyFrame(8, 0.2f),
				new KeyFrame(12, 0.2f),
				new KeyFrame(13, 0.7f),
				new KeyFrame(15, 0.7f),
				new KeyFrame(16, 0.2f),
				new KeyFrame(18, 0.5f),
				new KeyFrame(20, 0.7f),
				new KeyFrame(23, 0.2f),
		};
		ourWorkdaysDensityInterpolator = new FloatInterpolator(kf);

		kf = new KeyFrame[] {
			new KeyFrame(2, 0.0f),
			new KeyFrame(8, 0.2f),
			new KeyFrame(12, 0.2f),
			new KeyFrame(13, 0.7f),
			new KeyFrame(15, 0.7f),
			new KeyFrame(16, 0.2f),
			new KeyFrame(17, 0.2f),
			new KeyFrame(18, 0.7f),
			new KeyFrame(20, 1.0f),
			new KeyFrame(22, 1.0f),
			new KeyFrame(23, 0.5f),
		};
		ourFridayDensityInterpolator = new FloatInterpolator(kf);

		kf = new KeyFrame[] {
			new KeyFrame(2, 0.0f),
			new KeyFrame(7, 0.0f),
			new KeyFrame(8, 0.2f),
			new KeyFrame(12, 0.5f),
			new KeyFrame(18, 0.7f),
			new KeyFrame(20, 1.0f),
			new KeyFrame(22, 1.0f),
			new KeyFrame(23, 0.5f),
		};
		ourSaturdayDensityInterpolator = new FloatInterpolator(kf);

		kf = new KeyFrame[] {
			new KeyFrame(0, 0.0f),
			new KeyFrame(7, 0.0f),
			new KeyFrame(8, 0.2f),
			new KeyFrame(12, 0.5f),
			new KeyFrame(18, 0.5f),
			new KeyFrame(20, 0.2f),
		};
		ourSundayDensityInterpolator = new FloatInterpolator(kf);
	}

	/**
	 * The hour is read at once, so isOpen is correct before the first change event.
	 */
	public Cafe(StreetLife streetLife) {
		myStreetLife = streetLife;
		streetLife.getLandscape().getStageModel().onChange.add(onStageModelChange);
		myIsOpen = checkOpen();
	}

	private boolean checkOpen() {
		return TimeRange.isInRange(myStreetLife.getLandscape().getStageModel().moment.getLocalRealHour(), openTime, closeTime);
	}

	private int findBusyCount() {
		int count = 0;
		int n = myChairs.size();
		for (int i=0;i<n;i++) {
			if (myChairs.get(i).man != null) {
				count++;
			}
		}
		return count;
	}

	private void updateOpenCloseTime() {
		if (myRoom != null) {
			updateRoomSleepWakeTime();
		}
	}

	private void updateRoomSleepWakeTime() {
		myRoom.sleepTime = closeTime;
		myRoom.wakeTime = openTime;
	}

	public void addChair(CafeChairLocation chair) {
		myChairs.add(chair);
		myStreetLife.addLocation(chair);
	}

	public void addTable(CafeTable table) {
		myTables.add(table);
	}

	/**
	 * Looks for each table's clip under the street content container, or under its child with this
	 * cafe's name when name is set, and expects that clip to hold a child called vase. Vases are
	 * hidden throughout the winter and naked seasons, and otherwise each one is hidden with
	 * probability 0.1.
	 */
	public void attach() {
		DisplayContainer containerMc = myStreetLife.getContentContainer();
		String name = this.name;
		if (name != null) {
			containerMc = (DisplayContainer)containerMc.getChildByName(name);
		}
		String seasonId = myStreetLife.getLandscape().getStageModel().getDay().getSeasonId();
		boolean vasesEnabled = !GeneralUtils.equalsNullSafe(seasonId, SeasonMap.SEASON_WINTER) && !GeneralUtils.equalsNullSafe(seasonId, SeasonMap.SEASON_NAKED);
		int n = myTables.size();
		for (int i=0; i<n; i++) {
			CafeTable table = myTables.get(i);
			DisplayContainer tableMc = (DisplayContainer)containerMc.getChildByName(table.name);
			if (tableMc == null) {
				AppLog.error("tableMc is null");
			}
			DisplayObject vase = tableMc.getChildByName("vase");
			if (!vasesEnabled || Math.random() < 0.1) {
				vase.setVisible(false);
			}
		}
	}

	/**
	 * Clears the busy flag of every chair; the man fields are left as they are.
	 */
	public void detach() {
		int n = myChairs.size();
		for (int i=0;i<n;i++) {
			myChairs.get(i).setBusy(false);
		}
	}

	public void dispose() {
		myStreetLife.getLandscape().getStageModel().onChange.removeListener(onStageModelChange);
		myStreetLife = null;
	}

	/**
	 * Weekday values 5, 6 and 0 select the Friday, Saturday and Sunday curves, and any other value
	 * selects the workday curve. The curve is then sampled at the local real hour; for example,
	 * hour 14 on a workday lies between the keys at 13 and 15, which both hold 0.7.
	 */
	public float findCurrentExpectedDensity() {
		MomentModel moment = myStreetLife.getLandscape().getStageModel().momentModel;
		int d = moment.day.getWeekDay();
		Interpolator2 interpolator;
		if (d == 5) {
			interpolator = ourFridayDensityInterpolator;
		}
		else if (d == 6) {
			interpolator = ourSaturdayDensityInterpolator;
		}
		else if (d == 0) {
			interpolator = ourSundayDensityInterpolator;
		} else {
			interpolator = ourWorkdaysDensityInterpolator;
		}
		return (float) interpolator.get(moment.moment.getLocalRealHour());
	}

	/**
	 * Share of chairs with a man seated, so 2 of 8 gives 0.25; with no chairs the float division
	 * yields NaN.
	 */
	public float findDensity() {
		int n = findBusyCount();
		return n / (float) myChairs.size();
	}

	public int getChairCount() {
		return myChairs.size();
	}

	/**
	 * Returns the chairs at indices 1 and 2, so at least three chairs must have been added.
	 */
	public CafeChairLocation[] getChairPair() {
		return new CafeChairLocation[] {
			myChairs.get(1), myChairs.get(2)
		};
	}

	/**
	 * Good weather means no rain or hail and a feels-like temperature of -5 or higher.
	 */
	public boolean isGoodWeather() {
		MomentWeather weather = myStreetLife.getLandscape().getStageModel().getWeather();
		float temperature = weather.feelsLikeTemperature.safeValue;
		Precipitation precipitation = weather.sky.precipitation;
		return !(precipitation.isRain() || precipitation.isHail() || temperature < -5);
	}

	public boolean isOpen() {
		return myIsOpen;
	}

	/**
	 * Without preferVacant any chair may come back, seated or not. Otherwise a random offset among
	 * free chairs is counted down: with five chairs where 0 and 3 are taken, freeCount is 3, and
	 * an offset of 2 is used up on chairs 1 and 2, so chair 4 is returned. Null means every chair
	 * is taken.
	 */
	public CafeChairLocation randomiseChair(boolean preferVacant) {
		if (!preferVacant) {
			return myChairs.get((int)(myChairs.size() * Math.random()));
		}
		// Find random free place
		int busyCount = findBusyCount();
		int freeCount = myChairs.size() - busyCount;
		if (freeCount == 0) return null;
		int offset = (int)(freeCount * Math.random());
		int n = myChairs.size();
		for (int i=0; i<n; i++) {
			CafeChairLocation chair = myChairs.get(i);
			if (chair.man == null) {
				if (offset == 0) {
					return chair;
				}
				offset--;
			}
		}

		AppLog.error("randomiseChair(), unexpected code reach");
		return null;
	}

	/**
	 * Pushes the current times to the new room at once; passing the same room again does nothing.
	 */
	public void setRoom(Room room) {
		if (myRoom == room) return;
		myRoom = room;
		updateRoomSleepWakeTime();
	}
}
