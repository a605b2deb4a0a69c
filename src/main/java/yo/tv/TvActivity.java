/*
 * Creates the activity's single container and places TvRootFragment in it under a tag, which later
 * lookups use to reach it.
 */
package yo.tv;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import yo.app.R;

/**
 * The TV launcher's entry: holds TvRootFragment. Back first closes the locations list.
 */
public class TvActivity extends FragmentActivity {
  private static final String TAG_ROOT = "root";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FrameLayout container = new FrameLayout(this);
    container.setId(R.id.tv_root_container);
    setContentView(container);
    // After a restore the fragment manager brings the root fragment back itself, so adding it
    // again would leave two.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.tv_root_container, new TvRootFragment(), TAG_ROOT).commitNow();
    }
  }

  public TvRootFragment getRootFragment() {
    return (TvRootFragment) getSupportFragmentManager().findFragmentByTag(TAG_ROOT);
  }

  @Override
  public void onBackPressed() {
    TvRootFragment root = getRootFragment();
    // Null when the fragment is not attached; back then goes straight to the default handling.
    if (root != null && root.isNavigationOpen()) {
      root.closeNavigation();
      return;
    }
    super.onBackPressed();
  }
}
