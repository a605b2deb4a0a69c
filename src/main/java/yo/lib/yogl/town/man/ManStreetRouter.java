/*
 * Finds a walking route between two street locations by expanding over streets and avenues, linked
 * through intersections, level by level. buildRoute swaps gate endpoints for plain locations on
 * the gate's street, calls buildStreetRoute, then puts the original gates back at the ends.
 * buildStreetRoute grows a frontier of path nodes with visitRoad and collects nodes that reach the
 * target road within MAX_DISTANCE_OVERHEAD of the best distance. It picks one of them at random
 * and follows its parent chain back, emitting one location per road and setting walking directions
 * at each turn. Working state lives in fields, so one router must not build two routes at the same
 * time.
 */
package yo.lib.yogl.town.man;

import app.runtime.AppLog;

import java.util.ArrayList;

import yo.lib.yogl.town.car.CarStreet;
import yo.lib.yogl.town.street.Avenue;
import yo.lib.yogl.town.street.GateLocation;
import yo.lib.yogl.town.street.Intersection;
import yo.lib.yogl.town.street.Road;
import yo.lib.yogl.town.street.Street;
import yo.lib.yogl.town.street.StreetLife;
import yo.lib.yogl.town.street.StreetLocation;
import yo.lib.yogl.town.street.StreetPathNode;

public class ManStreetRouter {

	private StreetLife myMap;
	private ArrayList<StreetLocation> myRoute;
	private ArrayList<StreetPathNode> myWinnerNodes = new ArrayList<StreetPathNode>();
	private ArrayList<StreetPathNode> myCurrentLeafNodes = new ArrayList<StreetPathNode>();
	private StreetLocation myTarget;
	private float myBestDistance;
	/**
	 * Nodes up to this much longer than the best distance known at the time they are reached still
	 * count, so several similar routes can win. Example: with a best of 100, a winner at 112 is
	 * kept and one at 116 is dropped.
	 */
	private static final float MAX_DISTANCE_OVERHEAD = 15;
	
	public ManStreetRouter(StreetLife map) {
		myMap = map;
	}

	public ArrayList<StreetLocation> buildRoute(StreetLocation location, StreetLocation target) {
		return buildRoute(location, target, null);
	}
	
	public ArrayList<StreetLocation> buildRoute(StreetLocation location, StreetLocation target, ArrayList<StreetLocation> optionalReuseRoute) {
		// A reused list is cleared first, so its earlier entries never leak into the new route.
		myRoute = (optionalReuseRoute == null) ? new ArrayList<StreetLocation>() : optionalReuseRoute;
		myRoute.clear();

		StreetLocation startLoc, targetLoc;
		if (location instanceof GateLocation) {
			startLoc = new StreetLocation();
			Street street = (Street)location.road;
			startLoc.road = street;
			startLoc.x = location.x;
			// A gate start gets a random z on its street, while a gate target only takes the
			// gate's x.
			startLoc.z = street.randomiseZ();
			
		} else startLoc = location;
		
		if (target instanceof GateLocation) {
			Street street = (Street)target.road;
			targetLoc = new StreetLocation();
			targetLoc.road = street;
			targetLoc.x = target.x;

		} else targetLoc = target;
		
		buildStreetRoute(startLoc, targetLoc);   
		
		// The gate objects themselves are restored as the first and last entries.
		if (location != startLoc) myRoute.add(0, location);
		if (target != targetLoc) myRoute.add(target);
		
		return myRoute;
	}
	
	private void buildStreetRoute(StreetLocation start, StreetLocation target) {
		// Both ends on one road give a two-entry route. On a street the start faces 2 when the
		// target x is larger and 1 otherwise; on an avenue it faces 4 when the target z is smaller
		// and 3 otherwise.
		if (start.road == target.road) {
			myRoute.add(start);
			if (start.road instanceof Street) start.direction = (target.x > start.x) ? 2 : 1;  
			if (start.road instanceof Avenue) start.direction = (target.z < start.z) ? 4 : 3;  
			myRoute.add(target);
			return;
		}
		myTarget = target;
		myWinnerNodes.clear();
		myBestDistance = Float.MAX_VALUE;
		myCurrentLeafNodes.clear();
		StreetPathNode startPathNode = new StreetPathNode(null);
		startPathNode.road = start.road;
		if (startPathNode.road instanceof Street) {
			startPathNode.position = start.x;
			visitRoad(startPathNode);
		} else if (startPathNode.road instanceof Avenue) {
			startPathNode.position = start.z;
			visitRoad(startPathNode);
		}

		// At most 100 expansion rounds are run, each one step deeper in the road graph.
		int maxLoops = 100;
		while (myCurrentLeafNodes.size() != 0) {
			int size = myCurrentLeafNodes.size();
			for(int i = 0; i < size; i++) {
				// Only nodes present at the start of the round are processed; children added by
				// visitRoad wait for the next round.
				StreetPathNode node = myCurrentLeafNodes.remove(0);
				visitRoad(node);
			}
			maxLoops--;
			if (maxLoops == 0) {
				AppLog.error("ManStreetRouter.buildStreetRoute(), too many loops");
				break;
			}
		}
		
		// Without a winner the route is left empty here, and buildRoute can only add gate
		// endpoints around it.
		if (myWinnerNodes.size() == 0) {
			return;
		}
		
		StreetPathNode winner = myWinnerNodes.get((int)(Math.random() * myWinnerNodes.size()));
		StreetPathNode currentPathNode = winner;
		StreetLocation nextPathLocation = null;
		maxLoops = 100;
		int cycles = 0;
		// walk back from the winner to the start, prepending locations
		while(currentPathNode != null) {
			StreetLocation pathLocation = createLocationFromPathNode(currentPathNode);
			if (nextPathLocation != null) {
				if ((nextPathLocation.road instanceof Street) && (currentPathNode.road instanceof Avenue)) {
					// At an avenue-to-street turn, the avenue leg faces 3 when its position is
					// below the street's z2 and 4 otherwise. If the street is the target road,
					// that leg faces 2 when the target x exceeds the avenue's x1 and 1 otherwise.
					pathLocation.direction = (currentPathNode.position < ((Street)nextPathLocation.road).z2) ? 3 : 4;   
					float x1 = ((Avenue)currentPathNode.road).x1;
					if ((nextPathLocation.road == target.road)) {
						nextPathLocation.direction = (target.x > x1) ? 2 : 1;
					}
				} else
				if ((nextPathLocation.road instanceof Avenue) && (currentPathNode.road instanceof Street)) {
					// At a street-to-avenue turn, the street leg faces 2 when its position is left
					// of the avenue's x1. If the avenue is the target road, that leg faces 3 when
					// the target z exceeds the street's z2 and 4 otherwise.
					pathLocation.direction = (currentPathNode.position < ((Avenue)nextPathLocation.road).x1) ? 2 : 1;
					float z2 = ((Street)currentPathNode.road).z2;
					if ((nextPathLocation.road == target.road)) {
						nextPathLocation.direction = (target.z > z2) ? 3 : 4;
					} 
				}
			}
			myRoute.add(0, pathLocation);
			StreetPathNode prevPathNode = currentPathNode.parent; 

			nextPathLocation = pathLocation;
			currentPathNode = prevPathNode;

			cycles++;
			if (cycles == maxLoops) {
				AppLog.error("too many cycles");
				break;
			}
		}
		// The first emitted entry is a bare location for the start road; its direction is copied
		// onto the real start object, which takes its place.
		start.direction = myRoute.remove(0).direction;
		myRoute.add(0, start);
		myRoute.add(target);
	}
	private StreetLocation createLocationFromPathNode(StreetPathNode node) {
		StreetLocation location = new StreetLocation();
		location.road = node.road;
		return location;
	}
	
	/**
	 * Joins each location's toString output, one per line.
	 */
	public static String formatRoute(ArrayList<StreetLocation> route) {
		String s = "";
		int size = route.size();
		for(int i = 0; i < size; i++) {
			StreetLocation location = route.get(i);
			if (s != "") s+="\n";
			s+=location.toString();
		}
		return s;
	}

	/**
	 * Walks the parent chain so one branch never revisits a road; the walk is capped at 100 steps.
	 */
	private static boolean haveRoadUpTree(StreetPathNode node, Road road) {
		StreetPathNode n = node;
		int infiniteLoopDetector = 100;
		while(n != null) {
			if (n.road == road) return true;
			n = n.parent;
			
			infiniteLoopDetector--;
			if (infiniteLoopDetector == 0) {
				AppLog.error("too many cycles");
				break;
			}
		}
		return false;
	}
	
	private void visitRoad(StreetPathNode node) {
		if (node.road instanceof Street) {
			Street street = (Street)node.road;
			if (myTarget.road != null) {
				if (myTarget.road == street) {


					float targetPosition = myTarget.resolvePosition();
				
					// On the target street the remaining distance to the target position is added
					// before the node is judged as a winner.
					float deltaZ = Math.abs(node.position - targetPosition);
					node.distance += deltaZ;
					if (node.distance > myBestDistance + MAX_DISTANCE_OVERHEAD) return;

					myWinnerNodes.add(node);
					if (node.distance < myBestDistance) myBestDistance = node.distance;
					return;
				}
			}
			float z = node.position;
			
			int size = street.intersections.size();
			for(int i = 0; i < size; i++) {
				Intersection spoint = street.intersections.get(i);
				Avenue nextAvenue = myMap.avenues.get(spoint.avenueIndex);
				if (haveRoadUpTree(node.parent, nextAvenue)) continue;
				// Street nodes hold an x position: the crossing x of the avenue at this street's
				// z2 gives the walking distance, and the child avenue node is placed at z = z2.
				float x = nextAvenue.getXForZ(street.z2);
				
				StreetPathNode nextPathNode = new StreetPathNode(node);
				nextPathNode.road = nextAvenue;
				float deltaX = x - z;
				nextPathNode.distance = node.distance + Math.abs(deltaX);
				nextPathNode.position = street.z2;
				// Exceeding the budget returns at once, so the remaining intersections of this
				// street are not expanded either.
				if (nextPathNode.distance > myBestDistance + MAX_DISTANCE_OVERHEAD) return;
				myCurrentLeafNodes.add(nextPathNode);
			}

		} else if (node.road instanceof Avenue) {

				Avenue avenue = (Avenue)node.road;
				if (myTarget.road != null) {
					if (myTarget.road == avenue) {

						node.distance += Math.abs(node.position - myTarget.resolvePosition());
						if (node.distance > myBestDistance + MAX_DISTANCE_OVERHEAD) return;
						if (node.distance < myBestDistance) myBestDistance = node.distance;
						myWinnerNodes.add(node);

						return;
					}
				}
				float x = node.position;
				
				int size = avenue.intersections.size();
				for(int i = 0; i < size; i++) {          
					Intersection spoint = avenue.intersections.get(i);
					
					Street nextStreet = myMap.streets.get(spoint.streetIndex);
					// Car streets are never entered by walking routes.
					if (nextStreet instanceof CarStreet) continue;
					if (haveRoadUpTree(node.parent, nextStreet)) continue;
					
					float z = nextStreet.z2;

					StreetPathNode nextPathNode = new StreetPathNode(node);
					nextPathNode.road = nextStreet;
					// Avenue nodes hold a z position, so the cost is the z gap to the next street,
					// and the child street node starts at the avenue's x1.
					nextPathNode.distance = node.distance + Math.abs(z - x);
					nextPathNode.position = avenue.x1;
					if (nextPathNode.distance > myBestDistance + MAX_DISTANCE_OVERHEAD) return;
					myCurrentLeafNodes.add(nextPathNode);
				}
			}
	}


}
