/*
 * Groups the fourth lot: a classic house, a for-sale sign and two fences, all at distance 245.
 */
package app.town.cafe;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

public class FourthHousePart extends LandscapePart {

	public FourthHousePart() {
		super(null);

		house = new ClassicHousePart("first_line_house_4", 245f);
		add(house);
		// The house copies the group's visibility as it stands at construction time.
		house.setVisible(isVisible());

		LandscapePart part = new StaticObjectPart("signForSale", 245f);
		add(part);

		this.add(new StaticObjectPart("fence10", 245f));
		this.add(new StaticObjectPart("fence11", 245f));
	}

	public ClassicHousePart house;
}
