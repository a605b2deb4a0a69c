/*
 * Marks a point on a road for routing: a street position is an x value, or a street end when
 * anchored, and an avenue position is a z value. Unset coordinates are NaN and an unset anchor is
 * -1.
 */
package yo.lib.yogl.town.street;

public class StreetLocation {
	public static final int ID_START = 1;
	public static final int ID_END = 2;
	public String id;
	public Road road;
	public StreetLane lane;
	public int anchor;
	public float x;
	public float y;
	public float z;
	public int direction;
	public Boolean bigThreat;
	
	public StreetLocation() {
		this.id = null;
		this.road = null;
		this.lane = null;
		this.anchor = -1;
		this.x = Float.NaN;
		this.y = Float.NaN;
		this.z = Float.NaN;
		this.direction = 0;
		this.bigThreat = false;
	}
	
	/**
	 * Only the id and x are set; the road, anchor and z stay unset.
	 */
	public static StreetLocation poi(String id, float x) {
		StreetLocation result = new StreetLocation();
		result.id = id;
		result.x = x;
		return result;
	}
	
	/**
	 * For a street with x2 = 900 and anchor ID_END, the result is 900 whatever x holds. Any road
	 * that is not a Street, null included, gives z, and the anchor is ignored.
	 */
	public float resolvePosition() {
		float result;
		if (road instanceof Street) {
			result = x;
			if (anchor == StreetLocation.ID_START) {
				result = road.x1;
			}
			else if (anchor == StreetLocation.ID_END) {
				result = road.x2;
			}
		}
		else {
			result = z;
		}
		return result;
	}
	
	@Override
	public String toString() {
		// Stays empty when the road is neither a street nor an avenue.
		String result = "";
		if (road instanceof Street) {
			result = "street";
			result += ", id=" + road.id;
			result += ", x=" + x;
			result += ", anchor=" + anchor;
			result += ", direction=" + direction;
		}
		else if (road instanceof Avenue) {
			result = "avenue";
			result += ", id=" + road.id;
			result += ", z=" + z;
			result += ", anchor=" + anchor;
			result += ", direction=" + direction;
		}
		return result;
	}
}
