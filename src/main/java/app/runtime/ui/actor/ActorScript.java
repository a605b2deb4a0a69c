/*
 * Ties a script to one actor, fixed at construction; subclasses reach it through myActor, other
 * code through getActor.
 */
package app.runtime.ui.actor;

import app.runtime.script.Script;

/**
 * A script that moves one actor.
 */
public class ActorScript extends Script {

	protected Actor myActor;

	public ActorScript(Actor actor) {
		myActor = actor;
	}

	public Actor getActor() {
		return myActor;
	}

}
