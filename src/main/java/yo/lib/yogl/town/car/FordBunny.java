/*
 * FordBunny is a car whose constructor fixes its geometry, picks a random body color from
 * CarColor.CUTE and sets its tap sounds. randomise adds per-egg coloring on top of the base
 * randomisation. It reaches the eggs as children egg1 to egg3 of the container's body.
 */
package yo.lib.yogl.town.car;

import app.display.DisplayContainer;

import rs.lib.util.RandomUtils;

import yo.lib.yogl.town.street.StreetLife;

public class FordBunny extends Car {
    private static final int YELLOW = 0xdfc200;
    private static final int[] EGG_DARK_COLORS = new int[] { 0x4E9AC6, 0x5674E3, 0x9F6BA4, 0x73B56A, 0x53984F, 0xFF8468, 0xBB5752, 0xCA8FB4};

    public FordBunny(StreetLife streetLife) {
        super(streetLife, "FordBunnySymbol");
        setIdentityWidth(140);
        setWheelRadius(14.1f);
        addHeadlight(61, -35);
        setColor(RandomUtils.pickInt(CarColor.CUTE));
        tapSoundNames = new String[] { "entertainer-01", "entertainer-02", "entertainer-03" };
    }

    @Override
    public void randomise() {
        super.randomise();

        for (int i = 1; i <= 3; i++) {
            int darkColor = RandomUtils.pickInt(EGG_DARK_COLORS);
            // Each egg has a one in ten chance of turning yellow instead of using the palette.
            if (Math.random() < 0.1) darkColor = YELLOW;

            int lightColor = 0xeeeeee;
            int layerColor = darkColor;
            // Also one time in ten the colors swap, so the layer turns white and the spots take
            // the dark color; otherwise the spots stay 0xeeeeee over a dark layer.
            if (Math.random() < 0.1) {
                layerColor = 0xffffff;
                lightColor = darkColor;
            }

            DisplayContainer body = (DisplayContainer)getContainer().getChildByName("body");
            DisplayContainer egg = (DisplayContainer)body.getChildByName("egg" + i);
            egg.getChildByName("colorLayer").setColorLight(layerColor);
            egg.getChildByName("spots").setColor(lightColor);
        }
    }
}
