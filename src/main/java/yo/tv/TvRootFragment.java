/*
 * Stacks the scene and the navigation panel in one FrameLayout and adds both child fragments under
 * tags, which every other method uses to reach them. Whether navigation is open is read from the
 * dock's visibility, not stored in a field. Opening loads and unlocks the list before showing and
 * focusing it; closing hides it, tells the list, and hands focus back to the scene. Search runs as
 * an activity whose result adds and selects a location and, once the scene has finished
 * preloading, applies it on the GL thread.
 */
package yo.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.locale.RsLocale;
import yo.app.R;
import yo.lib.model.server.YoServer;
import yo.tv.settings.TvSettingsActivity;

/**
 * The TV screen: the scene (TvFragment) fills it, the navigation list (NavigationFragment) slides
 * over its left side when the locations are opened.
 */
public class TvRootFragment extends Fragment {
  /**
   * Matched in onActivityResult to tell search results from other results.
   */
  static final int REQUEST_LOCATION_SEARCH = 1;
  private static final String TAG_TV = "tv";
  private static final String TAG_NAVIGATION = "navigation";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    FrameLayout root = new FrameLayout(inflater.getContext());
    FrameLayout content = new FrameLayout(inflater.getContext());
    content.setId(R.id.tv_content);
    root.addView(content);
    FrameLayout dock = new FrameLayout(inflater.getContext());
    dock.setId(R.id.navigation_dock);
    // Starts hidden; this visibility is the open state that isNavigationOpen reads.
    dock.setVisibility(View.GONE);
    // Width follows the list's content and height fills the screen, so the panel covers only a
    // strip at the start edge.
    root.addView(dock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    return root;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // On restore the child fragment manager re-adds both children, so adding them here again would
    // duplicate them.
    if (savedInstanceState != null) return;
    // commitNow makes both tags findable as soon as this returns.
    getChildFragmentManager().beginTransaction()
        .add(R.id.tv_content, new TvFragment(), TAG_TV)
        .add(R.id.navigation_dock, new NavigationFragment(), TAG_NAVIGATION)
        .commitNow();
  }

  public TvFragment getTvFragment() {
    return (TvFragment) getChildFragmentManager().findFragmentByTag(TAG_TV);
  }

  public NavigationFragment getNavigationFragment() {
    return (NavigationFragment) getChildFragmentManager().findFragmentByTag(TAG_NAVIGATION);
  }

  public boolean isNavigationOpen() {
    // False without a view, so back in TvActivity falls through to its default handling.
    return getView() != null && getView().findViewById(R.id.navigation_dock).getVisibility() == View.VISIBLE;
  }

  /** Shows or hides the navigation panel over the scene. */
  public void setContentVisible(boolean visible) {
    if (getView() == null) return;
    getView().findViewById(R.id.navigation_dock).setVisibility(visible ? View.VISIBLE : View.GONE);
    getNavigationFragment().setChildrenVisible(visible);
  }

  /** Shows the locations list with the selected location focused. */
  public void openLocations() {
    NavigationFragment navigation = getNavigationFragment();
    navigation.loadLocations();
    navigation.unlockList(true);
    setContentVisible(true);
    // Focus is requested last because a view that is still GONE cannot take it.
    navigation.getLocationList().requestFocus();
  }

  /** Hides the list; a location picked in it is applied to the scene. */
  public void closeNavigation() {
    if (!isNavigationOpen()) return;
    setContentVisible(false);
    getNavigationFragment().onMenuDismissed();
    View scene = getTvFragment().getView();
    if (scene != null) {
      // Focus returns to the scene so its key listener gets the remote keys again.
      scene.requestFocus();
    }
  }

  public void openLocationSearch() {
    Intent intent = new Intent(getActivity(), TvLocationSearchActivity.class);
    // Passes the location server URL and the current locale's language as extras.
    intent.putExtra("extraLocationServerUrl", YoServer.geti().locationServerUrl);
    intent.putExtra("extraLanguage", RsLocale.languageOf(RsLocale.getLocale()));
    startActivityForResult(intent, REQUEST_LOCATION_SEARCH);
  }

  public void openSettings() {
    startActivity(new Intent(getActivity(), TvSettingsActivity.class));
  }

  /** A place found by the search is added to the list and becomes the scene's location. */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other requests, cancelled searches and empty results go to the default handling.
    if (requestCode != REQUEST_LOCATION_SEARCH || resultCode != Activity.RESULT_OK || data == null) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
    NavigationFragment navigation = getNavigationFragment();
    // The list is loaded first when the panel was never opened, so the new row joins the full
    // list.
    if (!navigation.isLoaded()) {
      navigation.loadLocations();
    }
    navigation.addLocation(data.getStringExtra("extraLocationId"), data.getStringExtra("extraName"));
    // The found place, now selected, is what closing the list keeps.
    navigation.unlockList(true);
    TvFragment tv = getTvFragment();
    // A scene still loading starts at the selected location by itself.
    if (tv.app.glThread != null && !tv.app.isPreloading()) {
      tv.app.glThread.post(new ApplyLocationRunnable(navigation, tv.app));
    }
  }
}
