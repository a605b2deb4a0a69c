/*
 * Builds a house part with chimney smoke. When rooms are added it creates five living rooms from
 * the house's room factory; the one named w4 is created last and gets a door.
 */
package app.town.cafe;

import app.display.Point2;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.RoomFactory;
import yo.lib.yogl.town.house.SimpleDoor;
import yo.lib.yogl.town.house.SimpleHousePart;

public class SmokeHousePart extends SimpleHousePart {
  public SimpleDoor door;

  public SmokeHousePart(String name, float z) {
    super(name, z);
    Landscape.addHouseSmokePart(this, 100, 5, z);
  }

  @Override
  protected void doAddRooms() {
    RoomFactory factory = myHouse.getRoomFactory();
    factory.livingClassic("w1");
    factory.livingClassic("w2");
    factory.livingClassic("w3");
    factory.livingClassic("w5");

    Room room = factory.livingClassic("w4");
    door = new SimpleDoor(room);
    door.openSoundName = "door_open-02";
    door.closeSoundName = "door_close-02";
    // The entry point is scaled by the vector scale, so a scale of 2 places it at (114, 2200).
    door.enterScreenPoint = new Point2(57 * getVectorScale(), 1100 * getVectorScale());
    door.enterRadius = 8;
    door.getController().setMaxAngle(120);
    door.getController().setPivotAxis(2);
    room.addChild(door);
  }
}
