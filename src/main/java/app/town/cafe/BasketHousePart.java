/*
 * Sets up a house part with chimney smoke and a garland. When rooms are added it creates five
 * rooms from the house's room factory, puts a door on the fourth, and adds a static basket object
 * at distance 245.
 */
package app.town.cafe;

import app.display.Point2;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleDoor;
import yo.lib.yogl.town.house.SimpleHousePart;

public class BasketHousePart extends SimpleHousePart {
  public SimpleDoor door;

  public BasketHousePart(String name, float z) {
    super(name, z);
    Landscape.addHouseSmokePart(this, 15, 17, z);
    GarlandPart garland = new GarlandPart("garland");
    garland.setDistance(245);
    garland.period = 2000;
    garland.offPhase = 0.1f;
    garland.frameFraction = 0.5f;
    garland.setStyle(1);
    add(garland);
  }

  @Override
  protected void doAddRooms() {
    RoomFactory factory = myHouse.getRoomFactory();
    factory.livingEmpty("w1");
    factory.livingEmpty("w2");
    factory.livingClassic("w3");

    Room room = factory.livingClassic("w4");
    door = new SimpleDoor(room);
    door.openSoundName = "door_open-03";
    door.closeSoundName = "door_close-01";
    // BenchDoorController uses enterRadius as the half-width of a random spread around the entry
    // x, so radius 8 allows 897 times the scale, plus or minus 8.
    door.enterScreenPoint = new Point2(897 * getVectorScale(), 1105 * getVectorScale());
    door.enterRadius = 8;
    door.getController().setMaxAngle(120);
    door.getController().setPivotAxis(2);
    room.addChild(door);

    factory.atticClassic("w5");
    add(new StaticObjectPart("basket", 245));
  }
}
