/*
 * A landscape part that owns one house and keeps its room lights in step with the stage model.
 * doInit creates the house and calls the doAddRooms hook, and doAttach binds the house to the
 * content container and runs a full update. A full update re-randomises each room's dark threshold
 * and hours at most once per day and pushes the local hour to the house. It then recolours the
 * awning, the neon, the rooms and the snow, and calls the doUpdateLight hook. Partial stage-model
 * deltas rerun only the steps they touch.
 */
package yo.lib.yogl.town.house;

import astro.RiseSetCalculator;
import app.runtime.AppLog;
import app.color.ColorMatrix;
import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.runtime.FloatRange2;

import java.util.ArrayList;

import rs.lib.time.TimeUtil;
import rs.lib.util.RandomUtils;

import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.model.YoStageModelDelta;

public class SimpleHousePart extends LandscapePart {

	protected House myHouse;
	/**
	 * Chance, drawn per living room on each new day, that its light ignores the sleep hours; about
	 * one room in twenty.
	 */
	protected static final float LIVING_ROOM_NO_SLEEP_CHANCE = 0.05f;

	/**
	 * Sleep hours are drawn from 20 to 25 and then taken modulo 24, so a draw of 24.5 becomes 0.5,
	 * just after midnight.
	 */
	private static final FloatRange2 LIVING_SLEEP_RANGE = new FloatRange2(20, 25);
	private RiseSetCalculator myCurrentHumanDark;
	private long myLastRandomisedDay;

	/**
	 * Wake hours are drawn from 6 to 10, which need no wrapping.
	 */
	private FloatRange2 LIVING_WAKE_RANGE = new FloatRange2(6, 10);
	/**
	 * Scratch matrices reused on every light pass and handed to the house and its rooms.
	 */
	private float[] myTempCt = ColorMatrix.identityMatrix();
	private float[] myTempAirCt = ColorMatrix.identityMatrix();

	public SimpleHousePart(String id, float distance) {
		super(id);
		setDistance(distance);
	}

	private void addRooms() {
		doAddRooms();
	}

	private void randomiseRoomDark(Room room) {
		// Math.random() is in [0, 1), so the threshold lies in (0.4, 0.7]; a random value of 0.5
		// gives 0.55. RoomLight treats the room as dark when house luminance falls below this
		// threshold.
		float d = (float)(RoomLight.MAX_DARK_LUMINANCE - Math.random() * 0.3);
		room.light.luminanceDark = d;
	}

	private void reflectDay() {
		long date = stageModel.getDay().getDate();
		// Runs once per day. doAttach and a location switch set myLastRandomisedDay to 0 to ask
		// for a new draw.
		if (TimeUtil.getDayDelta(myLastRandomisedDay, date) == 0) return;
		myLastRandomisedDay = date;
		myCurrentHumanDark = stageModel.getDay().getSunHumanDarkTime();
		ArrayList<Room> rooms = myHouse.getRooms();
		int n = rooms.size();
		for (int i = 0; i < n; i++) {
			Room room = rooms.get(i);
			switch (room.type) {
			case Room.TYPE_LIVING:
				updateLivingRoomDarkAndSleep(room);
				break;
			case Room.TYPE_SHOP:
				updateShopRoomDarkAndSleep(room);
				break;
			default:
				// Rooms of the default type are only logged and get no threshold or hours here.
				AppLog.error("Unexpected room type: " + room.type);
			}
		}
	}

	private void reflectTime() {
		float hour = stageModel.moment.getLocalRealHour();
		myHouse.setRealHour(hour);
	}

	/**
	 * The day is handled first so that new thresholds and hours exist before the hour and the
	 * lights are applied.
	 */
	private void totalUpdate() {
		reflectDay();
		reflectTime();
		updateLight();
	}

	private void updateLight() {
		// Both matrices are for this part's distance. The second uses the "light" variant, which
		// the neon uses at night and which the rooms also receive.
		stageModel.findColorTransform(myTempCt, myDistance);
		stageModel.findColorTransform(myTempAirCt, myDistance, "light");
		boolean isDark = stageModel.light.isDarkForHuman();
		float meterLuminance = stageModel.light.findAmbientLightLuminance();
		// awning
		DisplayObject awning = getContentContainer().getChildByName("awning");
		if (awning != null) {
			((DisplayContainer)awning).setInteractive(false);
			awning.setColorTransform(myTempCt);
		}
		// neon
		DisplayObject mc = getContentContainer().getChildByName("neon");
		if (mc != null) updateNeonLight(mc, myTempCt, myTempAirCt, isDark);
		// rooms
		myHouse.updateLight(myTempCt, myTempAirCt, meterLuminance);
		// snow
		mc = myHouse.getSnowMc();
		if (mc != null) {
			float[] t = mc.requestColorTransform();
			stageModel.findColorTransform(t, myDistance, "snow");
			mc.applyColorTransform();
		}
		// custom
		doUpdateLight(myTempCt, myTempAirCt, isDark);
	}

	private void updateLivingRoomDarkAndSleep(Room room) {
		randomiseRoomDark(room);
		doRandomiseWakeSleep(room);
	}

	/**
	 * Shops take fixed hours from the room's wakeTime and sleepTime. Left at NaN, these make
	 * RoomLight treat the room as always asleep.
	 */
	private void updateShopRoomDarkAndSleep(Room room) {
		RoomLight light = room.light;
		randomiseRoomDark(room);
		light.timeWake = room.wakeTime;
		light.timeSleep = room.sleepTime;
	}

	@Override
protected void doAttach() {
		DisplayContainer c = getContentContainer();
		myHouse.name = c.name;
		myHouse.distance = myDistance;
		myHouse.attach(c);
		myHouse.setPlay(isPlay());
		// Reset so that every attach draws new thresholds and hours.
		myLastRandomisedDay = 0;
		totalUpdate();
	}

	@Override
protected void doDetach() {
		myHouse.detach();
	}

	@Override
protected void doDispose() {
		myHouse.dispose();
		myHouse = null;
	}

	@Override
protected void doInit() {
		setDistance(myDistance);
		myHouse = new SimpleHouse(getLandscape());
		addRooms();
	}

	@Override
protected void doPlay(boolean value) {
		myHouse.setPlay(value);
	}

	/**
	 * Each call draws a new wake hour, a new sleep hour and the noSleep flag. Subclasses can
	 * override it to use other hours.
	 */
	protected void doRandomiseWakeSleep(Room room) {
		RoomLight light = room.light;
		float t = RandomUtils.randomFloatInRange(LIVING_WAKE_RANGE);
		t %= 24;
		light.timeWake = t;
		t = RandomUtils.randomFloatInRange(LIVING_SLEEP_RANGE);
		t %= 24;
		light.timeSleep = t;
		light.noSleep = (Math.random() < LIVING_ROOM_NO_SLEEP_CHANCE);
	}

	@Override
protected void doStageModelChange(YoStageModelDelta d) {
		if (d.all) {
			if (d.momentModelDelta != null && d.momentModelDelta.location != null && d.momentModelDelta.location.switched) {
				// A location switch forces a new draw even on the same calendar day.
				myLastRandomisedDay = 0;
			}
			totalUpdate();
			return;
		}
		// Partial deltas run only the matching step, in the same order as a full update.
		if (d.day) reflectDay();
		if (d.momentModelDelta != null && d.momentModelDelta.moment) reflectTime();
		if (d.light) updateLight();
	}

	protected void doUpdateLight(float[] ct, float[] airCt, boolean isDark) {
	}

	protected void updateNeonLight(DisplayObject neon, float[] ct, float[] airCt, boolean isDark) {
		// A neon container with children switches between its "day" and "night" children,
		// colouring them with ct and airCt. A plain neon object gets one of the two matrices
		// copied in.
		if (neon instanceof DisplayContainer && ((DisplayContainer)neon).children.size() != 0) {
			DisplayContainer c = (DisplayContainer)neon;
			DisplayObject d = c.getChildByName("day");
			if (d == null) AppLog.error("day is null");
			d.setVisible(!(isDark));
			if (d.isVisible()) d.setColorTransform(ct);
			d = c.getChildByName("night");
			d.setVisible(isDark);
			if (d.isVisible()) d.setColorTransform(airCt);
		}
		else {
			float[] t = isDark ? airCt : ct;
			ColorMatrix.copyMatrix(t, neon.requestColorTransform());
			neon.applyColorTransform();
		}
	}

	protected void doAddRooms() {
	}


}
