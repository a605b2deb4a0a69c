/*
 * Mutable dialog settings in public fields; the one-argument constructor sets only checked,
 * leaving others at Java defaults like null and 0.
 */
package yo.host.ui.landscape.viewmodel.data2;

public class DialogOptions {

    public CharSequence[] items;
    public boolean multiChoice;
    public boolean checked;
    public int selection;
    public String title;
    public boolean open;
    public int selectedIndex;
    public boolean showOkButton;

    public DialogOptions() {}

    public DialogOptions(boolean checked) {
        this.checked = checked;
    }
}
