package app.town.cafe;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

/**
 * Stall group at distance 245: shop, orange tree, a hidden second bench and a fruit stall.
 */
public class MarketStallPart extends LandscapePart {

	public	ShopPart shop;

	public MarketStallPart () {
		super(null);

		shop = new ShopPart("shop", 245f);
		add(shop);
		// Visibility is copied once at construction; it is not synced later.
		shop.setVisible(isVisible());

		add(new StaticObjectPart("orangeTree", 245f));

		LandscapePart bench2 = new StaticObjectPart("bench2", 245f);
		add(bench2);
		bench2.setVisible(false);

		add(new StaticObjectPart("fruitStall", 245f));
	}
}
