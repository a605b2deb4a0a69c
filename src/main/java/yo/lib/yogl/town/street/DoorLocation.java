/*
 * A gate location bound to a house door: its x comes from the door's entry screen point, and its z
 * from solving that point's screen y through the host projector. Adding a man spawns him through
 * the door and marks both the location and the door busy. spawn hands the man to an externally set
 * handler.
 */
package yo.lib.yogl.town.street;

import app.runtime.AppLog;
import app.display.Point2;

import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.house.Door;
import yo.lib.yogl.town.man.Man;

public class DoorLocation extends GateLocation {
    public CarStreet carStreet;
    public Door door;
    public SpawnHandler spawnHandler;

    public interface SpawnHandler {
        public void handleSpawn(DoorLocation location, Man man);
    }

    public DoorLocation(StreetLife host, Door door2, String id2) {
        this.door = door2;
        // A null door is logged and leaves x and z at their defaults.
        if (door2 == null) {
            AppLog.error("door is null");
        }
        this.id = id2;
        if (door2 != null) {
            Point2 p = door2.enterScreenPoint;
            this.x = p.x;
            this.z = host.projector.solve(p.y);
        }
    }

    @Override
    public void add(Man man) {
        this.door.spawnMan(man);
        setBusy(true);
    }

    @Override
    public void setBusy(boolean isBusy) {
        // Keeps the door's busy flag in step with the location's.
        super.setBusy(isBusy);
        this.door.setBusy(isBusy);
    }

    @Override
    public void spawn(Man man) {
        // spawnHandler must be assigned before this is called.
        this.spawnHandler.handleSpawn(this, man);
    }
}
