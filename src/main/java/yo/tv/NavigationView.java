/*
 * Layout whose navigationFragment back-reference is set in NavigationFragment.onCreateView and
 * read by LocationMenuView.
 */
package yo.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NavigationView extends RelativeLayout {
  public NavigationFragment navigationFragment;

  public NavigationView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
