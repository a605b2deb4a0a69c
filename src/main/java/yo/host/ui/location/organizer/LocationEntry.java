/*
 * Plain mutable row holder filled by LocationOrganizer when it builds the default list. Its flags
 * decide what a tap does: a current row finishes as Home, and a row with a locationId finishes
 * without any download.
 */
package yo.host.ui.location.organizer;

/**
 * One row of the organizer list: the current (Home) place, a recent or favourite place, or a
 * search suggestion.
 */
public class LocationEntry {
	/** Location id; for search suggestions the server's geoname id. */
	public String id;
	/** Id stored by the location manager for recents and favourites. */
	public String locationId;
	public String title;
	/** Index of a suggestion in the server's answer. */
	public int position;
	public boolean selected;
	/** The row of the current (Home) location. */
	public boolean current;
	public boolean isHome;
	public boolean isFavorite;
	public int favoriteIcon;
	/** Set while the geo location of the current row is requested. */
	public boolean loading;
}
