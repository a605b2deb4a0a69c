/*
 * A street gate location tied to one bench seat. Its x is copied from the seat when it is built,
 * and its z from the bench. Both adding a man and running the enter script hand the seat to the
 * bench, and the bench seats whoever the seat already holds; the man argument is not used.
 */
package yo.lib.yogl.town.bench;

import app.core.script.RunnableScript;
import app.runtime.script.Script;

import yo.lib.yogl.town.man.Man;
import yo.lib.yogl.town.street.GateLocation;

public class BenchLocation extends GateLocation {
    public BenchSeat seat;

    public BenchLocation(BenchSeat seat) {
        this.seat = seat;
        // The seat's x is read once here, so the seat should already have its position from
        // reserveSeatForIndex; an unset seat gives 0.
        this.x = seat.getX();
        this.z = seat.bench.z;
    }

    @Override public void add(Man man) {
        BenchSeat seat = this.seat;
        seat.bench.enter(seat);
    }

    @Override public Script createEnterScript(Man man) {
        return new RunnableScript(new Runnable() { public void run() {
            BenchSeat seat = BenchLocation.this.seat;
            seat.bench.enter(seat);
        }});
    }
}
