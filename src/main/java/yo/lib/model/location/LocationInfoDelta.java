/*
 * Plain flag holder; GeoLocationInfo, for example, sets all for id, coordinate and provider
 * changes and landscape only for a landscape change.
 */
package yo.lib.model.location;

/**
 * Change flags for one LocationInfo update. Every flag starts as false, so a new instance reports
 * no change until a field is set.
 */
public class LocationInfoDelta {
	public boolean all = false;
	/**
	 * Only the landscape of the location changed
	 */
	public boolean landscape = false;
	/**
	 * The server part (weather station, providers) changed
	 */
	public boolean server = false;
	public boolean stationInfo = false;

	@Override
	public String toString () {
		// One name=value pair per line, for logging.
		return "all=" + all +
				"\nlandscape=" + landscape +
				"\nserver=" + server +
				"\nstationInfo=" + stationInfo;
	}
}
