/*
 * LorryStyle holds three body colors, and each shorter constructor passes -1 for omitted colors,
 * which then copy color1, so LorryStyle(brown) is all brown.
 */
package yo.lib.yogl.town.car;

public class LorryStyle {
	public int color1 = 0xe8dfc8;
	public int color2 = 0xe8dfc8;
	public int color3 = 0xe8dfc8;

	public LorryStyle(int color1) {
		this(color1, -1);
	}

	public LorryStyle(int color1, int color2) {
		this(color1, color2, -1);
	}

	public LorryStyle(int color1, int color2, int color3) {
		this.color1 = color1;
		this.color2 = color2 != -1 ? color2 : color1;
		this.color3 = color3 != -1 ? color3 : color1;
	}
}
