/*
 * A cloud-cover value held as a plain string, with nothing added.
 */
package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoString;

public class Clouds extends YoString {

}
