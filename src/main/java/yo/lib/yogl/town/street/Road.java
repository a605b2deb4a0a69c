/*
 * Holds a road segment's x extent, z range, intersections and the actors on it, and announces each
 * addition and removal through two signals. Both signals carry one reused ActorEvent whose actor
 * is set only during dispatch and cleared to null afterwards. Listeners must therefore read the
 * actor during the call, not keep the event.
 */
package yo.lib.yogl.town.street;

import app.runtime.ui.actor.Actor;
import app.runtime.ui.actor.ActorEvent;
import app.runtime.event.Signal;

import java.util.ArrayList;

public class Road {
	public Signal onActorAdded = new Signal();
	public Signal onActorRemoved = new Signal();
	private ActorEvent myCurrentActorEvent = new ActorEvent("child", null); 
	public String id = null;
	public float x1 = 0;
	public float x2 = 0;
	public float z1 = 0;
	public float z2 = 0;
	public ArrayList<Intersection> intersections = new ArrayList<Intersection>();
	private ArrayList<Actor> myActors = new ArrayList<Actor>();
	private StreetLife myHost;
	
	
	public Road(float x1, float x2, float z1) {
		this(x1, x2, z1, Float.NaN);
	}
	
	/**
	 * When z2 is NaN, z1 is used for it.
	 */
	public Road(float x1, float x2, float z1, float z2) {
		this.x1 = x1;
		this.x2 = x2;
		this.z1 = z1;
		this.z2 = Float.isNaN(z2) ? z1 : z2;
	}

	public void add(Actor actor) {
		// There is no duplicate check: the same actor can be added twice, and remove then takes
		// out one entry at a time.
		myActors.add(actor);
		myCurrentActorEvent.actor = actor;
		onActorAdded.dispatch(myCurrentActorEvent);
		myCurrentActorEvent.actor = null;
	}


	/**
	 * @return the myActors
	 */
	public ArrayList<Actor> getActors() {
		// Returns the live list, so changing it directly fires no signal.
		return myActors;
	}


	public void init(StreetLife host) {
		myHost = host;
	}

	
	public void remove(Actor actor) {
		int index = myActors.indexOf(actor);
		// An actor not on the road is ignored and no signal fires.
		if (index == -1) return;
		myActors.remove(index);
		myCurrentActorEvent.actor = actor;
		onActorRemoved.dispatch(myCurrentActorEvent);
		myCurrentActorEvent.actor = null;
	}


	@Override
	public String toString() {
		return "id=" + id + ", x1=" + x1 + ", x2=" + x2 + ", z1=" + z1 + ", z2=" + z2;
	}

		
}
