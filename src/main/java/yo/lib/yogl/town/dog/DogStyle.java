/*
 * Holds one hex colour that DogBody picks from to tint a dog.
 */
package yo.lib.yogl.town.dog;

public class DogStyle {
	public int color = 0;

	public DogStyle(int color) {
		this.color = color;
	}
	
}
