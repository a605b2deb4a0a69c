/*
 * Base for man scripts, keeping the creature as a Man-typed reference for subclasses.
 */
package yo.lib.yogl.town.man;

import yo.lib.yogl.town.creature.CreatureScript;

public class ManScript extends CreatureScript {

	public Man getMan() {
		return myMan;
	}

	protected Man myMan;
	
	public ManScript(Man man) {
		super(man);
		myMan = man;
	}

}
