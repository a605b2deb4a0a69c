/*
 * Holds the list of small honk sound names for cars.
 */
package yo.lib.yogl.town.car;

public class CarSound {
	public static final String[] CUTE = new String[]{"honk-small-01", "honk-small-02", "honk-small-03", "honk-small-04"};
}
