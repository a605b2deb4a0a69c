/*
 * Colour palettes for men, as 0xRRGGBB ints. Repeated entries make a colour more likely whenever
 * an index is drawn uniformly from an array.
 */
package yo.lib.yogl.town.man;

public class ManColor {
	public static final int SKIN_WHITE = 0xffffff;
	public static final int SKIN_BLACK = 0x555555;
	/**
	 * 14 of the 15 entries are SKIN_WHITE, so a uniform draw gives SKIN_BLACK one time in 15.
	 */
	public static final int[] SKIN_TONES = new int[] {
				SKIN_WHITE, SKIN_WHITE, SKIN_WHITE, SKIN_WHITE, SKIN_WHITE,
				SKIN_WHITE, SKIN_WHITE, SKIN_WHITE, SKIN_WHITE, SKIN_WHITE,
				SKIN_WHITE, SKIN_WHITE, SKIN_WHITE, SKIN_WHITE, SKIN_BLACK
		};
	public static int DEFAULT_SKIN_COLOR = 0xdda460;
	public static int HAIR_GRAY = 0xcbccc3;
	/**
	 * 26 entries: the first colour has 7 copies, the next 6, the next 5, HAIR_GRAY 2, and the rest
	 * 1 or 2 each.
	 */
	public static final int[] HAIR = new int[] {
		0x2b241c, 0x2b241c,0x2b241c, 0x2b241c,0x2b241c, 0x2b241c,0x2b241c,
		0xe6ddbd, 0xe6ddbd,0xe6ddbd, 0xe6ddbd,0xe6ddbd, 0xe6ddbd,
		0x84632d, 0x84632d,0x84632d, 0x84632d,0x84632d,
		HAIR_GRAY, HAIR_GRAY,
		0xaeafa7,
		0x7c3d00,
		0xa96c31, 0xa96c31,
		0xec8838, 0xec8838
	};
	/**
	 * Package-private shades, reused as weighted entries in the hat and coat palettes below.
	 */
	static final int BLACK = 0x303030;
	static final int WHITE = 0xeeeeee;
	/**
	 * BLACK fills four of the eleven slots, so it is the most likely hat colour under a uniform
	 * draw.
	 */
	public static final int[] BUSINESS_HAT = new int[] {BLACK, BLACK, BLACK, BLACK, 0x555555, 0x555555, 0x888888, 0x888888, 0x745d38, 0x97753e, 0xada18e};
	public static final int[] BASEBALL_CAP = new int[] {WHITE, WHITE, WHITE, WHITE, 0x505050, 0x818080, 0x705943, 0x4f874c, 0x6b8e47, 0x2f3e70, 0x4369a2, 0x920a10, 0xc4a56f, 0xe4d361, 0xd38a56};

	public static final int[] USHANKA = new int[] {WHITE, 0x38545e, 0x464d5b, 0x818282, 0x414141, 0x6f5448};
	public static final int[] COAT = new int[] {BLACK, BLACK, BLACK, BLACK, 0x555555, 0x555555, 0x888888, 0x888888, 0x425042, 0x495d7a, 0x745d38, 0x97753e, 0xada18e};
	public static final int[] SUMMER_COSTUME = new int[] {0xffffff, 0xada18e};
	public static final int[] BOW_TIE = new int[] {BLACK, 0xf43939};
	public static final int[] SCARF = new int[] {0xe0e0e0, 0x505050, 0xd38a56, 0x3b5188, 0x4f6c4e};
	public static final int[] PANTS = new int[] {0x555555, 0x555555, 0x555555, 0x555555, 0x765220, 0x3a4254, 0x435461, 0x536472};
	public static final int[] SOCKS = new int[] {0x101010, 0x101010, WHITE, WHITE, WHITE, WHITE, 0xd5bc91, 0xd5bc91};
	public static final int[] BUSINESS_SHOES = new int[] {0x101010};
	public static final int[] SNEAKERS = new int[] {0xe0e0e0, 0x505050, 0xd38a56, 0x3b5188, 0x4f6c4e};
	public static final int[] UMBRELLA = new int[] {0x1b622f, 0x444d80, 0x414141, 0x6c4410};
	public static final int[] MILITARY = new int[] {0x91835a, 0x667869, 0x68623c, 0x48503a};
	/**
	 * A one-entry palette always yields WHITE.
	 */
	public static final int[] BUBBA_TSHIRT = new int[] {WHITE,};
	public static final int[] BUBBA_STRIPES = new int[] {0x525c99, 0x2f3e70, 0x7aa4be, 0x2c5e7c, 0xe28787};
}
