package yo.host.ui.landscape.viewmodel.data2;

/**
 * Stores label with some data reference
 */
public class NamedIndex {

    /**
     * Pairs a label with an integer index, both public and mutable.
     */
    public int index;
    public String label;

    public NamedIndex(String label, int index) {
        this.label = label;
        this.index = index;
    }
}
