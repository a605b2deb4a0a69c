/*
 * Groups the cafe house at distance 245 with four chairs and two tables as static objects at the
 * same distance. The house takes the visibility the part has at construction.
 */
package app.town.cafe;

import yo.lib.yogl.stage.landscape.LandscapePart;
import yo.lib.yogl.stage.landscape.parts.StaticObjectPart;

public class CafePart extends LandscapePart {
  public CafeHousePart cafeHouse;

  public CafePart() {
    super(null);
    cafeHouse = new CafeHousePart("cafe", 245);
    add(cafeHouse);
    cafeHouse.setVisible(isVisible());

    add(new StaticObjectPart("cafeChair1", 245));
    add(new StaticObjectPart("cafeChair2", 245));
    add(new StaticObjectPart("cafeTable1", 245));
    add(new StaticObjectPart("cafeChair3", 245));
    add(new StaticObjectPart("cafeChair4", 245));
    add(new StaticObjectPart("cafeTable2", 245));
  }
}
