/*
 * Actor script that keeps its Creature as a typed reference for subclasses.
 */
package yo.lib.yogl.town.creature;

import app.runtime.ui.actor.ActorScript;

public class CreatureScript extends ActorScript {
    protected Creature myCreature;

    public CreatureScript(Creature creature) {
        super(creature);
        this.myCreature = creature;
    }

    public Creature getCreature () {
        return myCreature;
    }

}
