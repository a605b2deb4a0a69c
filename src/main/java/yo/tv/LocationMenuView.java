/*
 * Relative layout holding the location menu's four buttons, which it looks up once inflation
 * finishes, and reaching its navigation fragment through its parent.
 */
package yo.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import yo.app.R;

public class LocationMenuView extends RelativeLayout {
  public LocationMenuButton deleteBetaButton;
  public LocationMenuButton upButton;
  public LocationMenuButton downButton;
  public LocationMenuButton deleteButton;

  public LocationMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Requires the parent to be a NavigationView whose navigationFragment has been set, as
   * NavigationFragment.onCreateView does.
   */
  public NavigationFragment getNavigationFragment() {
    return ((NavigationView)getParent()).navigationFragment;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // The button fields stay null until this runs; NavigationFragment attaches their click
    // listeners afterwards.
    deleteBetaButton = (LocationMenuButton)findViewById(R.id.delete_beta_button);
    upButton = (LocationMenuButton)findViewById(R.id.up_button);
    downButton = (LocationMenuButton)findViewById(R.id.down_button);
    deleteButton = (LocationMenuButton)findViewById(R.id.delete_button);

  }

}
