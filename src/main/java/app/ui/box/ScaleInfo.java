/*
 * Holds an index and factor given at construction, plus x and y scales starting at 1.
 */
package app.ui.box;

public class ScaleInfo {
	public float scaleX = 1.0f;
	public float scaleY = 1.0f;

	public int index = 0;
    public float factor = 1.0f;
    
	public ScaleInfo(int index, float value) {
		this.index = index;
		this.factor = value;
	}
}
