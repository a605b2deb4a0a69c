package astro;

/**
 * Plain mutable holder; sunCoord and moonCoord are filled by SunMoonTracker with the Sun's and the
 * Moon's current positions.
 */
public class BodyStatus
{
	public HorizontalCoord sunCoord = new HorizontalCoord(0.0D, 0.0D);

	public HorizontalCoord moonCoord = new HorizontalCoord(0.0D, 0.0D);

	public double illumination = 0.5D;

	public boolean waxing = true;

	public double positionAngle = 0.0D;
}
