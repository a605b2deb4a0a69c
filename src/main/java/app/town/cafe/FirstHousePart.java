/*
 * Groups the first lot: a smoking house plus a bush, a fence and three thuyas, all at distance
 * 245.
 */
package app.town.cafe;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

public class FirstHousePart extends LandscapePart {

	public SmokeHousePart firstLineHouse;

	public FirstHousePart(){
		super(null);

		firstLineHouse = new SmokeHousePart("first_line_house_1", 245f);
		add(firstLineHouse);
		// The house copies the group's visibility as it stands at construction time.
		firstLineHouse.setVisible(isVisible());

		add(new StaticObjectPart("bush1", 245f));

		this.add(new StaticObjectPart("fence1", 245f));

		this.add(new StaticObjectPart("thuya1", 245f));
		this.add(new StaticObjectPart("thuya2", 245f));
		this.add(new StaticObjectPart("thuya3", 245f));
	}

}
