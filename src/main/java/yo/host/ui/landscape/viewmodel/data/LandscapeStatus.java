/*
 * Plain mutable holder of a landscape's load status; the one-argument constructor sets only active
 * and leaves the other flags false.
 */
package yo.host.ui.landscape.viewmodel.data;

public class LandscapeStatus {
    public LandscapeStatus() {
    }

    public LandscapeStatus(boolean active) {
        this.active = active;
    }

    public boolean failed;
    public boolean active;
    public boolean loaded;
    public boolean showShowcase;
}
