/*
 * Shop house with a garland, one room with two windows and a door, a ladybug that spins every tick
 * while attached, and a heart that replaces the ladybug on the notable date. doAttach registers
 * the spin ticker and applies the decor, doDetach removes the ticker and the heart, and every
 * stage model change checks the decor again. Ladybug lighting goes through the neon light update.
 */
package app.town.cafe;

import app.display.DisplayObject;
import app.display.Point2;
import app.display.DisplayContainer;
import app.runtime.FloatRange2;
import app.runtime.event.EventListener;
import rs.lib.util.RandomUtils;
import yo.lib.yogl.effects.valentine.ValentineHeart;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.yogl.stage.model.YoStageModelDelta;
import yo.lib.yogl.town.house.Door;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.SimpleDoor;
import yo.lib.yogl.town.house.SimpleHousePart;
import yo.lib.yogl.town.house.window.SimpleWindow;

public class ShopPart extends SimpleHousePart {

	public ShopPart (String folderName, float distanceValue) {
		super(folderName, distanceValue);

		GarlandPart garland = new GarlandPart("garland");
		garland.setDistance(245f);
		// Garland timing values are passed as given to GarlandPart: period 2000, off phase 0.1 and
		// frame fraction 0.5.
		garland.period = 2000;
		garland.offPhase = 0.1f;
		garland.frameFraction = 0.5f;
		garland.setStyle(1);
		this.add(garland);
	}

	@Override
	protected void doAddRooms () {

		Room shop = new Room(myHouse, 2);
		// Each shop gets its own hours, drawn once when rooms are added: it wakes between 8 and
		// 8.1 and sleeps between 21 and 22.
		shop.wakeTime = RandomUtils.randomFloatInRange(wakeTimeRange);
		shop.sleepTime = RandomUtils.randomFloatInRange(sleepTimeRange);
		shop.addChild(new SimpleWindow(shop, "w1"));
		shop.addChild(new SimpleWindow(shop, "w2"));

		door = new SimpleDoor(shop);
		door.openSoundName = "door_open-01";
		door.closeSoundName = "door_close-01";
		// Entry point in scaled units; at vector scale 2 it is (992, 2238).
		door.enterScreenPoint = new Point2(getVectorScale() * 496f, getVectorScale() * 1119f);
		door.getController().setMaxAngle(120f);
		door.getController().setPivotAxis(1);
		shop.addChild(door);
	}

	@Override
	protected void doAttach () {
		// ladybug is looked up before the superclass attach so it is already set if that attach
		// leads to a light update.
		ladybug = getContentContainer().getChildByName("ladybug");
		super.doAttach();
		stageModel.ticker.onTick.add(spinTicker);
		updateHolidayDecor();
	}

	@Override
	protected void doDetach(){
		// Removing the heart here lets the next attach add it back when the date still matches.
		stageModel.ticker.onTick.remove(spinTicker);
		setHeartVisible(false);
		super.doDetach();
	}

	@Override
	protected void doUpdateLight (float[] dobArray, float[] colorTransformCache, boolean skyLightOpenEnabled)
	{
		// Only the ladybug gets neon lighting here.
		updateNeonLight(ladybug, dobArray, colorTransformCache, skyLightOpenEnabled);
	}

	@Override
	protected void doStageModelChange(YoStageModelDelta delta)
	{
		super.doStageModelChange(delta);
		// The decor is checked on every delta, not only on date changes; setHeartVisible returns
		// early when nothing changes.
		updateHolidayDecor();
	}

	private void updateHolidayDecor() {
		boolean valentineDay = stageModel.getDay().isNotableDate(2);
		setHeartVisible(valentineDay);
		ladybug.setVisible(!valentineDay);
	}

	private void setHeartVisible(boolean value) {
		// Visible means a heart exists and its container is set; the heart object is kept after
		// hiding and reused on the next show.
		boolean visibleNow = valentineHeart != null && valentineHeart.container != null;
		if(visibleNow == value ) return;

		if (!value)
		{
			if(valentineHeart == null) return;
			if(valentineHeart.container == null) return;
			getContentContainer().removeChild(valentineHeart.container);
			valentineHeart.detach();
			return;
		}

		if (valentineHeart == null){
			valentineHeart = new ValentineHeart(stageModel, this.myDistance);
		}

		// A new symbol is built on each show, while the ValentineHeart object itself is created
		// only once.
		DisplayContainer dob = (DisplayContainer) getLandscape().getLand().buildDobForKey("ValentineHeartSymbol");
		valentineHeart.attach(dob);

		// Offset from the ladybug by (2, 8) scaled units, for example (4, 16) at vector scale 2,
		// and drawn at 75% size.
		valentineHeart.container.setX(ladybug.getX() + getVectorScale() * 2);
		valentineHeart.container.setY(ladybug.getY() + getVectorScale() * 8);
		valentineHeart.container.setScaleX(0.75f);
		valentineHeart.container.setScaleY(0.75f);
		getContentContainer().addChild(valentineHeart.container);
	}

	private ValentineHeart valentineHeart;

	public Door door;

	DisplayObject ladybug;

	private EventListener spinTicker = new LadybugSpinTicker(this);

	/**
	 * Spin per second of ticker time, read by LadybugSpinTicker.
	 */
	float spinSpeed = 0.008726646f;

	private static FloatRange2 wakeTimeRange = new FloatRange2(8, 8.1f);
	private static FloatRange2 sleepTimeRange = new FloatRange2(21f, 22f);
}
