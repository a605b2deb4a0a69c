/*
 * Builds a plain layout for the location search: a dock that holds LocationSearchFragment and a
 * hint text view added after it, so the FrameLayout draws the hint over the dock. Both carry ids
 * that other code looks them up by.
 */
package yo.tv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import yo.app.R;

/**
 * Hosts LocationSearchFragment (and the info-load step it adds to the same dock) with the hint line
 * under the search bar; finishes with the picked location as its result.
 */
public class TvLocationSearchActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout root = new FrameLayout(this);
    FrameLayout dock = new FrameLayout(this);
    dock.setId(R.id.main_dock);
    root.addView(dock);
    TextView hint = new TextView(this);
    hint.setId(R.id.search_underline_hint);
    root.addView(hint);
    setContentView(root);
    // Skipped after a restore, where the fragment manager already re-adds the fragment.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction().add(R.id.main_dock, new LocationSearchFragment()).commitNow();
    }
  }
}
