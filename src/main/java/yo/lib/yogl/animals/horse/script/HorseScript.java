/*
 * Base class for horse scripts. The constructor accepts only a Horse, so getHorse's cast holds for
 * the actor that was passed in.
 */
package yo.lib.yogl.animals.horse.script;

import app.runtime.ui.actor.ActorScript;

import yo.lib.yogl.animals.horse.Horse;

public class HorseScript  extends ActorScript{
	
	public HorseScript(Horse horse) {
		super(horse);
	}
	
	public Horse getHorse(){
		return (Horse)myActor;
	}
}
