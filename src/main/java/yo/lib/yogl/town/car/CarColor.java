/*
 * Holds car color palettes as RGB ints. The derived palettes append extra colors to a base palette
 * through ArrayUtils.addAll, which builds new arrays. Textual order matters: each base must be set
 * before the palette that extends it. The sizes are CUTE 11, BUG 14, TAXI 16, CALM 9, POBEDA 11
 * and MUSTANG 10.
 */
package yo.lib.yogl.town.car;

import org.apache.commons.lang3.ArrayUtils;

public class CarColor {
	public static final int[] CUTE = {
		0x95805D, 0xB61000, 0xA03F3E,
		0x00B1DD, 0x7ACADE,
		0xFFCC00,
		0x4AAB30,
		0x68A657,
		0x70B25E,
		0x736A9F,
		0xFF8400,
	};

	public static final int[] BUG = ArrayUtils.addAll(CarColor.CUTE, new int[]{
		0x404040,
		0xFFFFFF,
		0xBAAD8A,
	});

	public static final int[] CALM;

	static {
		int[] colors = new int[]{
			0x763131,
			0x786852,
			0x896150,
			0x577BA3,
			0x3F5F84,
			0x3F7984,
			0x426D3B,
			0x65A357,
			0x434343,
		};
		CALM = colors;
	}

	public static final int[] POBEDA = ArrayUtils.addAll(CarColor.CALM, 0xBCBCBC, 0xBCA88C);

	public static final int[] MUSTANG = ArrayUtils.addAll(CarColor.CALM, 0xA72929);

	public static final int[] TAXI = ArrayUtils.addAll(CarColor.BUG, new int[]{0xD1789B, 0x78D17C});
}
