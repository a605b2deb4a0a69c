/*
 * Pairs an event type with the actor it concerns, kept in a public field that listeners read
 * directly.
 */
package app.runtime.ui.actor;

import app.runtime.event.Event;

/**
 * An event about an actor (added, removed, disposed ...).
 */
public class ActorEvent extends Event {

	public Actor actor;

	public ActorEvent(String type, Actor actor) {
		super(type);
		this.actor = actor;
	}

}
