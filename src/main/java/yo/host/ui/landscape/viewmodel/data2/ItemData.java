package yo.host.ui.landscape.viewmodel.data2;

/**
 * A permission request: the request code, the permission and the rationale; enabled starts true.
 */
public class ItemData {

    public boolean enabled = true;
    public String permission;
    public String rationale;

    public int requestCode;
}
