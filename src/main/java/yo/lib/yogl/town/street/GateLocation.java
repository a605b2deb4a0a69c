/*
 * A street location with a busy flag; its enter and exit script hooks return null and its spawn
 * and add hooks do nothing unless a subclass overrides them.
 */
package yo.lib.yogl.town.street;

import app.display.Point2;
import app.runtime.script.Script;

import yo.lib.yogl.town.man.Man;

public class GateLocation extends StreetLocation {
    private boolean myIsBusy = false;
    /**
     * Scratch point available to subclasses.
     */
    protected Point2 myTempPoint = new Point2();

    public Script createEnterScript(Man man) {
        return null;
    }

    public Script createExitScript(Man man, float targetZ) {
        return null;
    }

    public boolean isBusy() {
        return this.myIsBusy;
    }

    public void setBusy(boolean value) {
        if (this.myIsBusy != value) {
            this.myIsBusy = value;
        }
    }

    public void spawn(Man man) {
    }

    public void add(Man man) {
    }
}
