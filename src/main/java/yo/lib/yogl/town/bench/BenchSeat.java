/*
 * One place on a bench: it is reserved while man is non-null, and its x is set by the bench when
 * it is reserved.
 */
package yo.lib.yogl.town.bench;

import yo.lib.yogl.town.man.Man;

public class BenchSeat {
    private float myX;
    public Man man;
    public BenchPart bench;

    public BenchSeat(BenchPart bench) {
        this.bench = bench;
    }

    public float getX() {
        return myX;
    }

    public boolean isReserved() {
        return man != null;
    }

    public void setX(float x) {
        if (myX == x) return;
        myX = x;
    }
}
