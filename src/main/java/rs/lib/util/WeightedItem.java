/*
 * Pairs a Producer with a float weight; both are final and are set only in the constructor.
 */
package rs.lib.util;

/**
 * A producer with the chance it is picked, relative to the other items of its list.
 */
public class WeightedItem {
	public final float probability;
	public final Producer code;

	public WeightedItem(float probability, Producer code) {
		this.probability = probability;
		this.code = code;
	}

	@Override
	public String toString() {
		return "WeightedItem, probability=" + probability + ", code=" + code;
	}
}
