/*
 * Holds a MainFragment and offers a reset method that does nothing.
 */
package yo.activity;

public class Presenter2 {
    private final MainFragment fragment;

    public Presenter2(MainFragment f) {
        this.fragment = f;
    }

    public void reset() {
    }
}
