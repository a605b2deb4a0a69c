/*
 * Colour lists for women's umbrella, coat and skirt.
 */
package yo.lib.yogl.town.man;

/**
 * Colours of women's things; repeated entries weight a random pick.
 */
public class WomanColor {
	/**
	 * With an even pick per entry, the first value's two entries out of nine give it twice the
	 * odds of the others.
	 */
	public static final int[] UMBRELLA = new int[] {
		0x303030, 0x303030, 0x920a10, 0xe53935, 0x4369a2, 0x2f3e70, 0xe4d361, 0xff8fa3, 0x6b8e47
	};
	public static final int[] COAT = new int[] {
		0x303030, 0x555555, 0x920a10, 0xc4a56f, 0x4369a2, 0x6b8e47, 0xd38a56, 0xff8fa3, 0xeeeeee
	};
	public static final int[] SKIRT = new int[] {
		0x303030, 0x303030, 0x555555, 0x2f3e70, 0x705943, 0x920a10
	};
}
