/*
 * Colour lists for children, picked at random per part.
 */
package yo.lib.yogl.town.man;

/**
 * Colours of children's hair and clothes; repeated entries weight a random pick.
 */
public class ChildColor {
	/**
	 * With an even pick per entry, the first value's three entries out of ten give it a 30 percent
	 * chance.
	 */
	public static final int[] HAIR = new int[] {
		0x2b241c, 0x2b241c, 0x2b241c, 0xe6ddbd, 0xe6ddbd, 0xe6ddbd, 0x84632d, 0x84632d, 0xa96c31, 0xec8838
	};
	public static final int[] COAT = new int[] {
		0xd0d0d0, 0x505050, 0x4f874c, 0x6b8e47, 0x2f3e70, 0x4369a2, 0x920a10, 0xe4d361, 0xd38a56, 0xff8fa3
	};
	public static final int[] PANTS = new int[] {
		0x505050, 0x505050, 0x2f3e70, 0x2f3e70, 0x364935, 0x705943, 0x8e7a57
	};
	public static final int[] SOCKS = new int[] {
		0xeeeeee, 0xeeeeee, 0x505050, 0x920a10, 0x4369a2, 0xe4d361
	};
}
