/*
 * Main app controller for the TV fragment. Presentation and host changes are forwarded to
 * TvFragment. A status change opens the store fallback link whatever the error code is, and
 * disposing the content does nothing extra here.
 */
package yo.tv;

import android.support.annotation.WorkerThread;

import app.PermissionCallback;
import app.MainAppController;
import yo.host.dialogs.StoreLinks;

/**
 * App controller of the TV fragment; forwards host callbacks to it.
 */
public class TvApp extends MainAppController {

  public TvApp(TvFragment fragment) {
    super(fragment.getActivity(), "tvApp");
    this.fragment = fragment;
  }

  @Override
  public void onPresentation(PermissionCallback activity) {
    ((TvFragment)this.fragment).onPresentation(activity);
  }

  @Override
  public void onHostChanged(PermissionCallback activity) {
    ((TvFragment)fragment).onHostChanged(activity);
  }

  @Override
  public void onStatusChanged(int errorCode) {
    StoreLinks.openFallbackUrl(fragment.getActivity());
  }

  @WorkerThread
  @Override
  protected void onDisposeContent() {

  }
}
