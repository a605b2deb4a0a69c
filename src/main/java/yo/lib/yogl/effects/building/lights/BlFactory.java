/*
 * Holds window colour palettes for living, business and duty rooms and picks from them at random.
 * The int overloads treat -1 as "choose one" and return any other colour unchanged. Every index is
 * floor(random × length), which stays within 0..length−1 because Math.random is below 1.
 */
package yo.lib.yogl.effects.building.lights;

import app.color.ColorUtil;

public class BlFactory {

    public static final int[] LIVING_ROOM_COLORS = new int[] {
            0xf6e0cf,
            0xf3dfba,
            0xe7e2d9,
            0xf6bb65,
            0xece4d8,
            0xa1d2d5,
            0xc4c0d0,
            0xf7deaa,
            0xf2e0d1,
            0xffcc9e,
            0xf29f89,
            0xebaf81,
            0xea9472,
            0xf5d8dd,
            0xd2d1dd,
            0xc5dad9,
            0xfee1dc,
            0xf1e9d6,
            0xffe3cc,
            0xffd78d,
            0xfff0ae,
            0xffde90,
            0xffec7d,
            0xfad873,
            0xfef0ad,
            0xffdc99,
            0xd5ebbc,
            0xd4ecdd,
    	    0x89c5dd,
    	    0x95dedc,
    	    0xffcf96,
    	    0xffcda6
        };

    public static final int[] BUSINESS_ROOM_COLORS = new int[] {
            0xeaf4c8,
            0xeef3f9,
            0xd9d6e7,
            0xeef1fd,
            0xe6dfef,
            0xa6f3e8,
            0xeef1de,
            0xbbeee9,
            0xdceef1,
            0xeaeec4,
            0xddf2e5,
            0xbef6ff,
            0xacf3f3,
            0xd7f6e9,
            0xcef1d3,
            0xebf5ec,
            0xd4f6f5,
            0xeef6db,
            0xd4f4f8,
            0xe2f3f4,
            0xeef5fc,
            0xddf6ff,
            0xe6f6ff,
            0xc6d5f1,
            0x61c0f0,
            0xcee5f2,
            0xebeef5,
            0xd6f6fb,
            0xcbf6ff,
            0xe8e5fe,
            0xb5eefc,
            0xcdf6ff
        };

    public static final int[] DUTY_ROOM_COLORS = new int[] {
            0x89c5dd,
            0x000000
        };

    /**
     * Picks a business colour and darkens it by a random brightness in [-0.5, 0) through
     * ColorUtil.applyBrightness.
     */
    public static int randomiseBusinessWindowColor() {
        int i = (int) Math.floor(Math.random() * BUSINESS_ROOM_COLORS.length);
        int c = BUSINESS_ROOM_COLORS[i];
        float b = (float)(-0.5 + Math.random() * 0.5);
        return ColorUtil.applyBrightness(c, b);
    }

    /**
     * Distant windows use the living palette with no brightness change.
     */
    public static int randomiseDistantWindowColor() {
        int i = (int) Math.floor(Math.random() * LIVING_ROOM_COLORS.length);
        int c = LIVING_ROOM_COLORS[i];
        return c;
    }

    public static int randomiseDutyWindowColor() {
        return randomiseDutyWindowColor(-1);
    }

    public static int randomiseLivingWindowColor() {
        return randomiseLivingWindowColor(-1);
    }

    /**
     * No random choice is made here: -1 always yields the first duty colour.
     */
    public static int randomiseDutyWindowColor(int c) {
        if (c == -1) return DUTY_ROOM_COLORS[0];
        return c;
    }

    /**
     * -1 cannot clash with a palette entry, because every entry fits in 24 bits while -1 has all
     * 32 bits set.
     */
    public static int randomiseLivingWindowColor(int c) {
        if (c == -1) {
            int i = (int) Math.floor(Math.random() * LIVING_ROOM_COLORS.length);
            c = LIVING_ROOM_COLORS[i];
        }
        return c;
    }

}
