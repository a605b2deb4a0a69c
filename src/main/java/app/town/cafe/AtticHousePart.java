/*
 * Builds a house part with chimney smoke and a garland, and fills its house with rooms from the
 * house's room factory when doAddRooms runs. The last living room gets a door, which is kept in a
 * public field so other code can reach it. The door's entry point is multiplied by getVectorScale.
 */
package app.town.cafe;

import app.display.Point2;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleDoor;
import yo.lib.yogl.town.house.SimpleHousePart;
import yo.lib.yogl.town.house.window.SimpleWindow;

public class AtticHousePart extends SimpleHousePart {
  public SimpleDoor door;

  public AtticHousePart(String name, float z) {
    super(name, z);
    Landscape.addHouseSmokePart(this, 130, 0, z);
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

    Room room = factory.atticClassic("w1");
    room.addChild(new SimpleWindow(room, "w2"));

    factory.atticClassic("w3");
    factory.livingClassic("w4");
    factory.livingClassic("w5");
    factory.windowClassic(factory.livingClassic("w6"), "w7");
    factory.windowClassic(factory.livingClassic("w8"), "w9");

    room = factory.livingClassic("w10");

    door = new SimpleDoor(room);
    door.openSoundName = "door_open-02";
    door.closeSoundName = "door_close-01";
    // The entry point is given in unscaled units, so a vector scale of 0.5 places it at (157.5,
    // 551.5); enterRadius 0 leaves no random spread around it.
    door.enterScreenPoint = new Point2(315 * getVectorScale(), 1103 * getVectorScale());
    door.enterRadius = 0;
    door.getController().setMaxAngle(120);
    door.getController().setPivotAxis(2);
    room.addChild(door);
  }
}
