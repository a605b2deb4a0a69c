/*
 * Landscape part for the second-line buildings, placed at distance Z = 310 with a vertical
 * parallax distance of 400. Its constructor adds nine numbered houses, a church built as an
 * AtticRowHouse, a town hall clock part and a garland part with style 2. Z is also passed to each
 * house and to the smoke parts of four house classes, so they stay in step when Z changes.
 */
package town.houses;

import town.house.ClockHousePart;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.garland.GarlandPart;

public class SecondLinePart extends LandscapePart {

	public final static float Z = 310f;
	
    public SecondLinePart() {
        super("secondLine");

        setDistance(Z);

        myYParallaxDistance = 400;

        add(new EmptyHouse("second_line_house_1", Z));
        add(new SmokingAtticHouse("second_line_house_2", Z));
        add(new SevenRoomHouse("second_line_house_3", Z));
        add(new MixedRoomHouse("second_line_house_4", Z));

        add(new SmokingTwoRoomHouse("second_line_house_5", Z));
        add(new FiveRoomHouse("second_line_house_6", Z));
        add(new ThreeLivingHouse("second_line_house_7", Z));
        add(new WindowedHouse("second_line_house_8", Z));
        add(new SingleRoomHouse("second_line_house_9", Z));

        add(new AtticRowHouse("church", Z));
        add(new ClockHousePart("town_hall"));

        GarlandPart garlands = new GarlandPart("GarlandTownhall");
        garlands.setStyle(2);

        add(garlands);
    }
}
