/*
 * Plain mutable holder of per-landscape display and state flags; enabled starts true, and every
 * other field starts false or zero.
 */
package yo.host.ui.landscape.viewmodel.data;

public class LandscapeFlags {
    public boolean modified;
    public boolean enabled = true;
    public int position;
    public boolean discovered;
    public boolean unlocked;
    public int rating;
    public boolean geoLocationSelected;
    public boolean visible;
    public boolean actionsVisible;
    public boolean browseVisible;
    public boolean photosVisible;
    public int photosColor;
    public boolean cameraVisible;
    public int cameraColor;
}
