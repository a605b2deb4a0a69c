/*
 * Instances come only from the three factories, so mode is always 0, 1 or 2; with no isOff method,
 * off is detected as neither isOn nor isAuto.
 */
package yo.host.ui.landscape.viewmodel.data2;

/**
 * View state: off (0), on (1) or auto (2)
 */
public class ViewMode {

    private int mode;

    private ViewMode(int mode) {
        this.mode = mode;
    }

    public static ViewMode createAuto() {
        return new ViewMode(2);
    }

    public static ViewMode createOff() {
        return new ViewMode(0);
    }

    public static ViewMode createOn() {
        return new ViewMode(1);
    }

    public boolean isAuto() {
        return mode == 2;
    }

    public boolean isOn() {
        return mode == 1;
    }
}
