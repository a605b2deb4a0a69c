/*
 * Node in a tree of road positions and distances; each node built with a parent adds itself to
 * that parent's children.
 */
package yo.lib.yogl.town.street;

import java.util.ArrayList;

public class StreetPathNode {
	public Road road;
	public float position;
	public float distance;
	public ArrayList<StreetPathNode> children;
	public StreetPathNode parent;
	
	public StreetPathNode(StreetPathNode parent) {
		this.road = null;
		this.position = 0;
		this.distance = 0;
		this.children = new ArrayList<StreetPathNode>();
		this.parent = parent;
		if (parent != null) {
			parent.children.add(this);
		}
	}
}
