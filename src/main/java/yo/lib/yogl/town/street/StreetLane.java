package yo.lib.yogl.town.street;

import java.util.List;

public class StreetLane {
	public int direction = 2;
	public float z1 = 0;
	public float z2 = 0;
	public Street street;
	public List<StreetLocation> pois;

	public StreetLane(int direction, float z1) {
		this(direction, z1, Float.NaN);
	}
	
	/**
	 * When z2 is NaN, z1 is used for it.
	 */
	public StreetLane(int direction, float z1, float z2) {
		this.direction = direction;
		this.z1 = z1;
		// A lane with a single depth is stored as z1 == z2.
		this.z2 = Float.isNaN(z2) ? z1 : z2;
	}
}
