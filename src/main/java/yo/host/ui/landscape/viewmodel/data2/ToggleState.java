/*
 * Four UI flags; only active is set by the constructor, the rest start false.
 */
package yo.host.ui.landscape.viewmodel.data2;

public class ToggleState {

    public boolean active;
    public boolean expanded;
    public boolean selected;
    public boolean visible;

    public ToggleState(boolean active) {
        this.active = active;
    }
}
