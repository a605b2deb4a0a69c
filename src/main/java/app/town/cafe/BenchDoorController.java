/*
 * Coordinates men moving between a bench, a house door and a street gate by building the route and
 * door scripts that take them onto a seat and off again. attach installs the exit and spawn
 * handlers, which call back into the package-private build methods. One busy flag guards the door:
 * BusyEventHandler sets it when a seat sequence's door script starts, setBusy copies it to the
 * gate, and four builders log an error if it is already set.
 */
package app.town.cafe;

import java.util.ArrayList;

import app.runtime.AppLog;
import yo.lib.yogl.town.man.ManScript;
import engine.core.script.ManScriptSequence;
import yo.lib.yogl.town.bench.BenchLocation;
import yo.lib.yogl.town.bench.BenchPart;
import yo.lib.yogl.town.bench.BenchSeat;
import yo.lib.yogl.town.house.Door;
import yo.lib.yogl.town.man.DoorScript;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.man.ManRouteScript;
import yo.lib.yogl.town.street.DoorLocation;
import yo.lib.yogl.town.street.GateLocation;
import yo.lib.yogl.town.street.MenController;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLocation;

public class BenchDoorController {
  public Street street;
  public BenchPart bench;
  public DoorLocation doorLocation;
  public GateLocation gateLocation;
  /**
   * These handlers are created once here and only take effect after attach assigns them.
   */
  private BenchPart.ExitHandler exitHandler = new BenchExitHandler(this);
  private DoorLocation.SpawnHandler spawnHandler = new DoorSpawnHandler(this);
  /**
   * Z near the door: street-to-seat routes step 20 to 40 beyond it, and door entry scripts end at
   * it.
   */
  private float baseZ;
  boolean busy;

  public BenchDoorController(Street street, BenchPart bench, DoorLocation doorLocation, GateLocation gateLocation, float z) {
    this.street = street;
    this.bench = bench;
    this.doorLocation = doorLocation;
    this.gateLocation = gateLocation;
    this.baseZ = z;
  }

  /**
   * Leaves the current spot for a random z from baseZ+20 to baseZ+40 (baseZ 100 gives 120 to 140),
   * walks to the seat's x, moves to bench z, then sits.
   */
  private ManRouteScript buildStreetToSeatRoute(BenchSeat seat) {
    Man man = seat.man;
    ArrayList route = new ArrayList();

    StreetLocation loc1 = new StreetLocation();
    loc1.z = (float) (baseZ + 20 + Math.random() * 20);
    route.add(loc1);

    StreetLocation loc2 = new StreetLocation();
    loc2.x = seat.getX();
    route.add(loc2);

    StreetLocation loc3 = new StreetLocation();
    loc3.z = bench.z;
    route.add(loc3);

    route.add(new BenchLocation(seat));

    ManRouteScript manRouteScript = new ManRouteScript(man, route);
    manRouteScript.startFromCurrentLocation = true;
    return manRouteScript;
  }

  /**
   * A door script ending at bench z marks the controller busy as it starts, and a walk along x to
   * the seat follows it.
   */
  ManScriptSequence buildSeatSequence(BenchSeat seat) {
    if (busy) AppLog.error("Door is busy");
    Man man = seat.man;
    ManScriptSequence seq = new ManScriptSequence();

    DoorScript ds = new DoorScript(man, doorLocation);
    ds.direction = 4;
    ds.z2 = bench.z;
    ds.onStartSignal.add(new BusyEventHandler(this));
    ds.onFinishSignal.add(new RouteFlagOffListener(this));
    seq.add(ds);

    ArrayList route = new ArrayList();
    StreetLocation loc2 = new StreetLocation();
    loc2.x = seat.getX();
    route.add(loc2);
    route.add(new BenchLocation(seat));
    ManRouteScript routeScript = new ManRouteScript(man, route);
    routeScript.startFromCurrentLocation = true;
    seq.add(routeScript);
    return seq;
  }

  /**
   * From the seat the man steps to bench z minus 2, then to the door's entry x, then to a random
   * street z; a RouteScriptDoneListener gets the man on finish.
   */
  ManRouteScript buildSeatToStreetRoute(BenchSeat seat) {
    Man man = seat.man;
    Door door = doorLocation.door;
    ArrayList route = new ArrayList();

    StreetLocation loc1 = new StreetLocation();
    loc1.x = seat.getX();
    loc1.z = bench.z;
    route.add(loc1);

    StreetLocation loc2 = new StreetLocation();
    loc2.x = seat.getX();
    loc2.z = (bench.z - 2);
    route.add(loc2);

    StreetLocation loc5 = new StreetLocation();
    // 0.5 minus a random value lies in (-0.5, 0.5], so with entry x 450 and radius 8 the x falls
    // above 442 and up to 458.
    loc5.x = (float) (door.enterScreenPoint.x + door.enterRadius * 2 * (0.5 - Math.random()));
    route.add(loc5);

    StreetLocation loc4 = new StreetLocation();
    loc4.road = street;
    loc4.z = ((Street)loc4.road).randomiseZ();
    route.add(loc4);

    ManRouteScript manRouteScript = new ManRouteScript(man, route);
    manRouteScript.onFinishCallback = new RouteScriptDoneListener(this, man);

    return manRouteScript;
  }


  /**
   * Replaces whatever handlers the bench and door location held before.
   */
  public void attach() {
    bench.exitHandler = this.exitHandler;
    doorLocation.spawnHandler = this.spawnHandler;
  }


  public ManScript createEntryScript(Man man) {
    // Sitting needs permission, a good bench with a free seat, and a 50% draw.
    boolean stayOnBench = man.canSitFront && bench.isGoodCondition() && bench.haveVacantSeat() && Math.random() < 0.5;
    // while the door is busy the man goes to the bench instead
    if (stayOnBench || busy) {
      BenchSeat seat = bench.reserveSeat(man);
      return buildStreetToSeatRoute(seat);
    } else {
      return buildDoorExitScript(man);
    }
  }

  /**
   * Follows the first three steps of buildSeatToStreetRoute but stops at the door, where a
   * DoorEntryScriptListener takes over.
   */
  ManRouteScript buildSeatToDoorRoute(BenchSeat seat) {
    if (busy) AppLog.error("Door is busy");
    Man man = seat.man;
    ArrayList route = new ArrayList();

    StreetLocation loc1 = new StreetLocation();
    loc1.x = seat.getX();
    loc1.z = bench.z;
    route.add(loc1);

    StreetLocation loc2 = new StreetLocation();
    loc2.x = seat.getX();
    loc2.z = (bench.z - 2);
    route.add(loc2);

    Door door = doorLocation.door;
    StreetLocation loc5 = new StreetLocation();
    loc5.x = (float) (door.enterScreenPoint.x + door.enterRadius * 2 * (0.5 - Math.random()));
    route.add(loc5);

    ManRouteScript manRouteScript = new ManRouteScript(man, route);
    manRouteScript.onFinishCallback = new DoorEntryScriptListener(this, man);
    manRouteScript.onStartSignal.add(new RouteFlagOnListener(this));
    manRouteScript.onFinishSignal.add(new RouteFlagOffListener(this));

    return manRouteScript;
  }

  private DoorScript buildDoorExitScript(Man man) {
    if (busy) AppLog.error("Door is busy");
    DoorScript ds = new DoorScript(man, doorLocation);
    ds.direction = 3;
    ds.onStartSignal.add(new RouteFlagOnListener(this));
    ds.onFinishSignal.add(new RouteFlagOffListener(this));
    return ds;
  }

  /**
   * Routes from the gate to a random finish picked by the man's controller and runs the route at
   * once; a finish equal to the gate is logged but still used.
   */
  void sendManAway(Man man) {
    MenController menController = man.getStreetLife().getMenController();
    GateLocation start = gateLocation;
    StreetLocation finish = menController.randomiseRouteFinish(man, start);
    if (finish == start) AppLog.error("start == finish");
    ArrayList route = new ArrayList();
    menController.getRouter().buildRoute(start, finish, route);
    man.runScript(new ManRouteScript(man, route));
  }

  ManScript buildDoorEntryScript(Man man) {
    if (busy) AppLog.error("Door is busy");
    DoorScript ds = new DoorScript(man, doorLocation);
    ds.direction = 4;
    ds.z2 = baseZ;
    ds.onStartSignal.add(new RouteFlagOnListener(this));
    ds.onFinishSignal.add(new RouteCompleteListener(this, man));
    return ds;
  }

  private void updateBusy() {
    gateLocation.setBusy(busy);
  }

  void setBusy(boolean value) {
    // Skips updates that change nothing, so the gate only hears of real changes.
    if (busy == value) return;
    busy = value;
    updateBusy();
  }
}
