/*
 * Event named "egg" that carries one Egg; the model dispatches it on onEggFound.
 */
package yo.lib.yogl.effects.eggHunt;

import app.runtime.event.Event;

public class EggEvent extends Event {

	public Egg egg;

	public EggEvent(Egg egg) {
		super("egg");
		this.egg = egg;
	}

}
