/*
 * Plain holder pairing a label with a start and an end frame number.
 */
package app.display;

public class NameInfo {
	
	public String label;
	public int startFrame;
	public int endFrame;

}
