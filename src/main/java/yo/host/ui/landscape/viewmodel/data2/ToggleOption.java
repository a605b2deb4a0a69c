/*
 * Toggle whose enabled field holds the constructor's active argument; ON and OFF are shared
 * instances.
 */
package yo.host.ui.landscape.viewmodel.data2;

public class ToggleOption {

    public static ToggleOption ON = new ToggleOption(true);

    public static ToggleOption OFF = new ToggleOption(false);

    public CharSequence label;
    public boolean enabled = true;


    public ToggleOption(boolean active) {
        this.enabled = active;
    }

}
