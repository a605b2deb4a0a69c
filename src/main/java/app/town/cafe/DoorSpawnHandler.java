/*
 * Handles a man who appears at the controller's door. It spawns him there, then either sends him
 * to a reserved bench seat through buildSeatSequence or gives him a plain door entry script, and
 * attaches seat flag listeners before running it.
 */
package app.town.cafe;

import app.runtime.AppLog;
import yo.lib.yogl.town.man.ManScript;
import yo.lib.yogl.town.bench.BenchSeat;
import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.street.DoorLocation;

class DoorSpawnHandler implements DoorLocation.SpawnHandler {
  final BenchDoorController controller;

  DoorSpawnHandler(BenchDoorController controller) {
    this.controller = controller;
  }

  @Override
  public void handleSpawn(DoorLocation doorLocation, Man man) {
    if (controller.busy) AppLog.error("Door is busy");
    controller.doorLocation.door.spawnMan(man);
    ManScript script = null;
    // This is the same 50% sitting test as createEntryScript uses.
    if (man.canSitFront && controller.bench.isGoodCondition() && controller.bench.haveVacantSeat() && Math.random() < 0.5) {
      BenchSeat seat = controller.bench.reserveSeat(man);
      script = controller.buildSeatSequence(seat);
    } else {
      script = controller.buildDoorEntryScript(man);
    }
    script.onStartSignal.add(new SeatFlagOnListener(this));
    script.onFinishSignal.add(new SeatFlagOffListener(this));
    man.runScript(script);
  }
}
