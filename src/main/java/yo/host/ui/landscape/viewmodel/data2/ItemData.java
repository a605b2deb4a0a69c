package yo.host.ui.landscape.viewmodel.data2;

/**
 * Holder for item display values; enabled starts true, count starts 0.
 */
public class ItemData {

    public boolean enabled = true;
    public String text;
    public String label;

    public int count;
}
