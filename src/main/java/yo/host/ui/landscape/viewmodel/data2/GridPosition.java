package yo.host.ui.landscape.viewmodel.data2;

public class GridPosition {

    public boolean flag = true;
    public int width;
    public int height;

    /**
     * Columns are stored as width and count as height.
     */
    public GridPosition(int columns, int count) {
        this.width = columns;
        this.height = count;
    }
}
