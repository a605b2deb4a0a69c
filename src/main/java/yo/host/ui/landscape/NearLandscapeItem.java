/*
 * Featured, disabled entry of type 2 with the fixed id "near", adding a city name and default and
 * nearby flags.
 */
package yo.host.ui.landscape;

public class NearLandscapeItem extends LandscapeItem {
    public String cityName;
    public boolean isDefault;
    public boolean isNearby;

    public NearLandscapeItem(String title) {
        super("near", title);
        type = 2;
        enabled = false;
        featured = true;
    }
}
