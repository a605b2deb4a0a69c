/*
 * Concrete House built on a landscape that adds nothing to House.
 */
package yo.lib.yogl.town.house;

import yo.lib.yogl.stage.landscape.Landscape;

public class SimpleHouse extends House {



	public SimpleHouse(Landscape l) {
		super(l);
	}


}
