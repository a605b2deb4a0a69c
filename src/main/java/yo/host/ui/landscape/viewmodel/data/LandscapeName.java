/*
 * Holds a landscape name plus edited and selected marks, which start false.
 */
package yo.host.ui.landscape.viewmodel.data;

public class LandscapeName {
    public String name;
    public boolean edited;
    public boolean selected;

    public LandscapeName(String name) {
        this.name = name;
    }

}
