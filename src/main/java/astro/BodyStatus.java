package astro;

/**
 * Plain mutable holder; riseCoord and setCoord are filled by SunMoonTracker with the Sun's and the
 * Moon's current positions.
 */
public class BodyStatus
{
	public HorizontalCoord riseCoord = new HorizontalCoord(0.0D, 0.0D);

	public HorizontalCoord setCoord = new HorizontalCoord(0.0D, 0.0D);

	public double illumination = 0.5D;

	public boolean waxing = true;

	public double positionAngle = 0.0D;
}
