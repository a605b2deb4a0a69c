/*
 * Category and item indexes of a grid cell, with flag starting true.
 */
package yo.host.ui.landscape.viewmodel.data2;

public class GridPosition {

    public boolean flag = true;
    public int category;
    public int item;

    public GridPosition(int category, int item) {
        this.category = category;
        this.item = item;
    }
}
