/*
 * Plain pair of a landscape's name and id, both null until assigned.
 */
package yo.host.ui.landscape.viewmodel.data;

public class LandscapeTitles {

    public String landscapeName;
    public String landscapeId;

}
