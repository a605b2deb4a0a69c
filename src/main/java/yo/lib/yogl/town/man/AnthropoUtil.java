/*
 * Linear size factors equal to 1 at age 12; age 16 gives body 1.2 and head 1.08.
 */
package yo.lib.yogl.town.man;

public class AnthropoUtil {
	public static float getInfantHeadScaleForAge(float age) {
		return 1 + (age - 12) * 0.16f / 8;
	}

	public static float getInfantScaleForAge(float age) {
		return 1 + (age - 12) * 0.4f / 8;
	}
}
