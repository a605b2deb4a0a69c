/*
 * Holds one label's temperature value and its horizontal pixel position on the time bar.
 */
package yo.lib.yogl.ui.timeBar;

public class TemperatureItem {
	public float temperature;
	public float x;

	public TemperatureItem(float temperature, float x) {
		this.temperature = temperature;
		this.x = x;
	}
}
