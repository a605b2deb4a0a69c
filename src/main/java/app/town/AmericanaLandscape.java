/*
 * Builds the town in doInit: sky and land with a season book, a wind model, the street life with
 * the west house row inside it, the east block, and a sound controller when the stage has a sound
 * manager. Changes of play state go to the wind model and the sound controller, and dispose
 * releases both before the base landscape. HallHousePart and EastBlock are the town's own house
 * and block parts. Each hall door gets door sounds, an enter point and an enter radius.
 */
package app.town;

import app.display.Point2;
import app.town.cafe.ClassicHousePart;
import app.town.cafe.HouseRowPart;
import app.town.cars.AmericanaStreetLife;
import yo.lib.sound.americana.AmericanaSoundController;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.yogl.stage.util.DynamicWindModel;
import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.SimpleDoor;
import yo.lib.yogl.town.house.SimpleHousePart;
import yo.lib.yogl.town.street.Street;

/**
 * The Americana town: the west block of houses, shop and cafe along the main street, the east
 * block round the church square, and the street life whose people use their doors.
 */
public class AmericanaLandscape extends Landscape {

	/**
	 * A house whose doors open from one hall; each door is given its enter point in art units.
	 * The second door, when there is one, is the house's child named "door2".
	 */
	public static class HallHousePart extends SimpleHousePart {
		public SimpleDoor door;
		public SimpleDoor door2;
		private final Point2 myDoorPoint;
		private final Point2 myDoor2Point;

		public HallHousePart(String name, float distance, Point2 doorPoint, Point2 door2Point) {
			super(name, distance);
			myDoorPoint = doorPoint;
			myDoor2Point = door2Point;
		}

		@Override
		protected void doAddRooms() {
			// Every door opens from this one living room, built on the part's house.
			Room hall = new Room(myHouse, Room.TYPE_LIVING);
			// The first door has no name; only the second is named, as door2.
			door = createDoor(hall, null, myDoorPoint);
			if (myDoor2Point != null) {
				door2 = createDoor(hall, "door2", myDoor2Point);
			}
		}

		private SimpleDoor createDoor(Room hall, String name, Point2 point) {
			SimpleDoor d = new SimpleDoor(hall, name);
			d.openSoundName = "door_open-01";
			d.closeSoundName = "door_close-01";
			// Art-unit points are scaled by getVectorScale: (1000, 1090) with a scale of 0.5
			// becomes (500, 545).
			d.enterScreenPoint = new Point2(point.x * getVectorScale(), point.y * getVectorScale());
			d.enterRadius = 8;
			d.getController().setMaxAngle(120);
			d.getController().setPivotAxis(2);
			hall.addChild(d);
			return d;
		}
	}

	/**
	 * The buildings round the church square, on the street in front of the second car street.
	 */
	public static class EastBlock extends LandscapePart {
		/**
		 * All three buildings share this distance.
		 */
		public static final float DISTANCE = 245;

		/**
		 * The church has one door; the town hall has two, 60 art units apart.
		 */
		public final HallHousePart church = new HallHousePart("church", DISTANCE, new Point2(1000, 1090), null);
		public final HallHousePart townHall = new HallHousePart("townHall", DISTANCE, new Point2(870, 1090), new Point2(930, 1090));
		public final ClassicHousePart house2 = new ClassicHousePart("east_house_2", DISTANCE);

		public EastBlock() {
			super("eastBlock");
			add(church);
			add(townHall);
			add(house2);
		}
	}

	public HouseRowPart westBlock;
	public EastBlock eastBlock;

	private DynamicWindModel myWindModel;
	private AmericanaSoundController mySoundController;

	@Override
	protected void doInit() {
		SpriteTreeSeasonBook seasonBook = addSkyAndLand();

		myWindModel = new DynamicWindModel();
		myWindModel.setStageModel(getStageModel());
		// The wind follows the stage model and starts in the landscape's current play state;
		// doContentPlay keeps it in step afterwards.
		myWindModel.setPlay(isPlay());

		// The west block takes its streets from the street life's road list: the houses face the
		// second road, the cars pass on the first. Its clips are in the street life's clip, where
		// the people walk among them and the cafe finds its tables; it starts after the street
		// life, whose projector its door locations use.
		AmericanaStreetLife streetLife = new AmericanaStreetLife("streetLife");
		seasonBook.add(streetLife);
		westBlock = new HouseRowPart(streetLife, (Street) streetLife.roads[1], (CarStreet) streetLife.roads[0]);
		streetLife.add(westBlock);
		eastBlock = new EastBlock();
		seasonBook.add(eastBlock);

		// Without a sound manager no controller is made, so play and dispose test it for null.
		if (getStageModel().soundManager != null) {
			mySoundController = new AmericanaSoundController(getStageModel(), myWindModel);
			mySoundController.setPlay(isPlay());
			mySoundController.start();
		}
	}

	@Override
	protected void doContentPlay(boolean play) {
		super.doContentPlay(play);
		myWindModel.setPlay(play);
		if (mySoundController != null) mySoundController.setPlay(play);
	}

	@Override
	protected void doDispose() {
		// The landscape's own models are released first, then the base landscape.
		myWindModel.dispose();
		myWindModel = null;
		if (mySoundController != null) {
			mySoundController.dispose();
			mySoundController = null;
		}
		super.doDispose();
	}
}
