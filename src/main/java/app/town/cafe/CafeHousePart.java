/*
 * Builds the cafe house with a garland. When rooms are added, it builds a single room directly
 * rather than through the room factory and gives it two windows and a door. The room's wake and
 * sleep times are drawn at random for each instance from two shared static ranges.
 */
package app.town.cafe;

import app.runtime.FloatRange2;
import app.display.Point2;
import rs.lib.util.RandomUtils;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.yogl.town.house.Room;
import yo.lib.yogl.town.house.SimpleDoor;
import yo.lib.yogl.town.house.SimpleHousePart;
import yo.lib.yogl.town.house.window.SimpleWindow;

public class CafeHousePart extends SimpleHousePart {
  private static FloatRange2 wakeTimeRange = new FloatRange2(6.75f, 7.1666665f);
  private static FloatRange2 sleepTimeRange = new FloatRange2(0, 0.5f);
  private Room room;
  public SimpleDoor door;

  public CafeHousePart(String name, float z) {
    super(name, z);
    GarlandPart garland = new GarlandPart("garland");
    garland.setDistance(245);
    garland.period = 2000;
    garland.offPhase = 0.1f;
    garland.frameFraction = 0.5f;
    garland.setStyle(1);
    add(garland);
  }

  /**
   * Returns null until doAddRooms has run.
   */
  public Room getRoom() {
    return room;
  }

  @Override
  protected void doAddRooms() {
    room = new Room(myHouse, 2);
    // Each house gets its own draw, for example a wake time anywhere from 6.75 to 7.1666665 and a
    // sleep time from 0 to 0.5.
    room.wakeTime = RandomUtils.randomFloatInRange(wakeTimeRange);
    room.sleepTime = RandomUtils.randomFloatInRange(sleepTimeRange);
    room.addChild(new SimpleWindow(room, "w1"));
    room.addChild(new SimpleWindow(room, "w2"));

    door = new SimpleDoor(room);
    door.openSoundName = "door_open-01";
    door.closeSoundName = "door_close-03";
    door.enterScreenPoint = new Point2(683 * getVectorScale(), 1119 * getVectorScale());
    door.getController().setMaxAngle(120);
    door.getController().setPivotAxis(2);

    room.addChild(door);
  }
}
