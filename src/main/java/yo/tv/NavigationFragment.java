/*
 * Side panel fragment holding a vertical list of locations, built from the location manager's
 * fixed home and recents, plus search and settings orbs and a floating menu with up, down and
 * delete buttons. onCreateView wires the views, and loadLocations fills the adapter. Rows gaining
 * focus go through onChildFocusChanged to setSelectedView and updateMenuVisibility, which keep
 * selectedView, selectedPosition and the menu in step. Removing and adding rows rewrite the
 * manager's recents through saveLocationsToManager. A pending location id is committed by
 * selectPendingLocation when the menu or overlay is dismissed, and the app is then updated on the
 * GL thread.
 */
package yo.tv;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v17.leanback.widget.SearchOrbView;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

import app.runtime.AppLog;
import app.MainAppController;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;

import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class NavigationFragment extends Fragment {
  /**
   * Floating menu placed beside the selected row; updateMenuVisibility shows it, and a fade ended
   * by MenuHideAnimatorListener hides it.
   */
  LocationMenuView menuView;

  SearchOrbView searchOrb;
  private SearchOrbView settingsOrb;
  VerticalGridView locationList;
  private View.OnFocusChangeListener searchFocusListener = new SearchFocusListener(this);
  private View.OnFocusChangeListener settingsFocusListener = new SettingsFocusListener(this);
  private NavigationContentLayout contentLayout;
  private NavigationContentLayout.FocusSearchListener contentFocusSearchListener = new ContentFocusSearchListener(this);
  private RecyclerView.OnScrollListener scrollListener;

  private LocationListAdapter adapter;

  private boolean loaded;

  private boolean childrenVisible;
  /**
   * Location id to commit when the menu or overlay is dismissed; null means there is nothing to
   * commit.
   */
  private String pendingLocationId;
  private View.OnClickListener deleteBetaClickListener = new DeleteBetaClickListener(this);
  private View.OnClickListener upClickListener = new UpClickListener(this);
  private View.OnClickListener downClickListener = new DownClickListener(this);
  private View.OnClickListener deleteClickListener = new DeleteClickListener(this);
  /**
   * Id of the fixed home row; while it is null, saveLocationsToManager writes nothing and
   * addLocation turns the next added location into the home.
   */
  private String fixedHomeId = null;
  /**
   * Selected row and its adapter position, set together in setSelectedView; position -1 means no
   * row is selected.
   */
  View selectedView;
  int selectedPosition = -1;
  /**
   * True from the start of a hide fade until its listener or a new show clears it, so a second
   * hide does not restart the fade.
   */
  boolean menuAnimating = false;
  int pendingPosition = 0;
  private Handler handler = new Handler();

  /**
   * Deletes the selected row after first moving the selection to a neighbour, so the menu keeps a
   * target, and then saves the list; a list with only one row is left alone.
   */
  final void removeSelectedLocation() {
    LocationListAdapter adapter = (LocationListAdapter)locationList.getAdapter();
    if (adapter.getItemCount() == 1) {
      return;
    }

    View view = selectedView;
    int i = locationList.getChildAdapterPosition(view);
    int n = adapter.getItemCount();
    // With 5 rows, deleting row 4 selects row 3 and moves the menu there; deleting row 2 selects
    // row 3, which becomes row 2 after the removal.
    if (i == n - 1) {
      // remove last element
      view = locationList.getLayoutManager().findViewByPosition(i - 1);
      int y = computeMenuY(view);
      menuView.animate().translationY(y);
      setSelectedView(view);
    } else {
      setSelectedView(locationList.getLayoutManager().findViewByPosition(i + 1));
    }

    adapter.removeItem(i);

    // When the next row was selected, the index is moved back so it points at the same row after
    // the removal; position 0 is left as it is.
    if (i != n - 1 && this.selectedPosition != 0) {
      this.selectedPosition--;
    }
    // Saves the new order and the new selection to the location manager.
    saveLocationsToManager();
  }

  /**
   * Shows the menu beside the selected row unless no row is selected or the first row is selected;
   * in either of those cases the menu fades out.
   */
  final void updateMenuVisibility() {
    boolean haveSelection = this.selectedView != null;
    boolean visible = haveSelection;
    if (visible) {
      int position = locationList.getChildAdapterPosition(this.selectedView);
      visible = visible && position != 0;
    }
    if (visible) {
      int y = computeMenuY(selectedView);
      // A hidden menu jumps straight to the row, while a visible one slides there.
      if (this.menuView.getVisibility() != View.VISIBLE) {
        this.menuView.setY(y);
      } else {
        this.menuView.animate().translationY(y);
      }
    }

    if (!visible) {
      if (!this.menuAnimating) {
        // Any running fade is cancelled before the fade-out starts; its listener sets the menu
        // GONE when it ends.
        ViewPropertyAnimator animator = this.menuView.animate();
        animator.cancel();
        animator.alpha(0).setListener(new MenuHideAnimatorListener(this, animator));
        this.menuAnimating = true;
      }
    } else {
      // Showing the menu while a hide is pending detaches the hide listener, so the menu is not
      // set GONE afterwards.
      if (this.menuAnimating) {
        this.menuView.animate().setListener(null);
        this.menuAnimating = false;
      }
      this.menuView.setVisibility(View.VISIBLE);
      this.menuView.animate().alpha(1);
    }
  }

  /**
   * Rewrites the manager's recents in list order, stores the selection and then applies the
   * changes; it does nothing while no fixed home is known.
   */
  final void saveLocationsToManager() {
    LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
    String fixedHomeId = this.fixedHomeId;
    if (fixedHomeId == null) {
      return;
    }
    lm.setFixedHomeId(fixedHomeId);

    String selection = null;
    if (this.selectedPosition != -1) {
      // A selectedPosition of -1 stores a null selection.
      selection = this.adapter.getItem(this.selectedPosition).locationId;
    }
    List<LocationListAdapter.NavigationItem> items = this.adapter.getItems();
    int n = items.size();

    // skip leading special items whose id starts with "#"
    int i = 0;
    while (i < n) {
      String id = items.get(i).locationId;
      if (id.indexOf("#") != 0) {
        break;
      }
      i++;
    }

    // Recents are cleared before the remaining ids are put back, so items #storeShots, home, a, b
    // become the recents home, a, b in that order.
    lm.clearRecents();
    List<String> idList = new ArrayList<>();
    while (i < n) {
      LocationListAdapter.NavigationItem item = items.get(i);
      idList.add(item.locationId);
      i++;
    }
    lm.putToRecents(idList);
    lm.selectLocation(selection);
    lm.apply();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view gets a back-reference to this fragment so that LocationMenuView can reach it
    // through its parent.
    NavigationView view = (NavigationView)inflater.inflate(R.layout.navigation_fragment, container, false);
    view.navigationFragment = this;

    this.searchOrb = (SearchOrbView)view.findViewById(R.id.search_orb_view);
    this.searchOrb.setOrbColors(new SearchOrbView.Colors(0xff2b6794));
    this.searchOrb.setOnFocusChangeListener(this.searchFocusListener);
    this.searchOrb.setOnOrbClickedListener(new SearchOrbClickListener(this));

    this.settingsOrb = (SearchOrbView)view.findViewById(R.id.settings_button);
    settingsOrb.setOrbIcon(view.getResources().getDrawable(R.drawable.ic_settings_white_24dp));
    this.settingsOrb.setOrbColors(new SearchOrbView.Colors(0xff2b6794));
    this.settingsOrb.setOnFocusChangeListener(this.settingsFocusListener);
    settingsOrb.setOnOrbClickedListener(new SettingsOrbClickListener(this));

    this.contentLayout = (NavigationContentLayout)view.findViewById(R.id.navigation_frame_layout);
    this.contentLayout.setOnFocusSearchListener(this.contentFocusSearchListener);

    locationList = (VerticalGridView) view.findViewById(R.id.location_list);

    this.scrollListener = new ScrollListener(this);
    locationList.addOnScrollListener(this.scrollListener);
    locationList.setItemAnimator(new ItemAnimator(this));

    // The menu's button fields were set when its inflation finished, so their listeners can be
    // attached here.
    menuView = (LocationMenuView) view.findViewById(R.id.navigation_location_menu);

    menuView.deleteBetaButton.setOnClickListener(this.deleteBetaClickListener);
    menuView.upButton.setOnClickListener(this.upClickListener);
    menuView.downButton.setOnClickListener(this.downClickListener);
    menuView.deleteButton.setOnClickListener(this.deleteClickListener);

    setListBackground(view, 0xff17568b);
    return view;
  }

  @Override public void onDestroy() {
    // Removes the scroll listener added in onCreateView.
    locationList.removeOnScrollListener(scrollListener);
    super.onDestroy();
  }

  /**
   * During the transition, off-screen rows are kept and focus search in the list is turned off;
   * unlockList turns both back on.
   */
  public void onTransitionStart() {
    locationList.setPruneChild(false);
    locationList.setFocusSearchDisabled(true);
  }

  /**
   * Commits the pending location. It clears the row selection first. If the pending id differs
   * from the manager's resolved selection, it selects and applies the id in the manager and posts
   * ApplyLocationRunnable to the GL thread. The pending id is kept, so a repeated call finds it
   * already selected and returns.
   */
  private void selectPendingLocation() {
    setSelectedView(null);
    if (pendingLocationId == null) {
      // nothing selected by user
      return;
    }

    LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
    String oldLocationId = locationManager.resolveId(locationManager.getSelectedId());
    if (GeneralUtils.equalsNullSafe(oldLocationId, pendingLocationId)) {
      // user selected the location that was selected before
      return;
    }

    locationManager.selectLocation(pendingLocationId);
    locationManager.apply();

    final MainAppController app = this.getTvRootFragment().getTvFragment().getApp();
    app.glThread.post(new ApplyLocationRunnable(this, app));
  }

  /**
   * Stops child layout animation and scrolling until unlockList turns them back on.
   */
  public void lockList(boolean useWeakLock) {
    locationList.setAnimateChildLayout(false);
    locationList.setScrollEnabled(false);
  }

  public void onMenuDismissed() {
    selectPendingLocation();
  }

  public void onOverlayDismissed() {
    selectPendingLocation();
  }

  /**
   * Focus counts as in the menu when the settings orb has focus, when the menu is hidden while row
   * 0 is selected, or when a button of the visible menu has focus.
   */
  public boolean isFocusInMenu() {
    if (this.settingsOrb.isFocused()) return true;
    if (this.menuView.getVisibility() != View.VISIBLE && this.selectedPosition == 0) return true;
    if (this.menuView.getVisibility() == View.VISIBLE) {
      if (this.menuView.downButton.isFocused()) return true;
      if (this.menuView.upButton.isFocused()) return true;
      if (this.menuView.deleteBetaButton.isFocused()) return true;
      if (this.menuView.deleteButton.isFocused()) return true;
    }
    return false;
  }

  public VerticalGridView getLocationList() {
    return this.locationList;
  }

  public TvRootFragment getTvRootFragment() {
    return (TvRootFragment)getParentFragment();
  }

  public View getSelectedView() {
    return this.selectedView;
  }

  /**
   * The first call creates the adapter. Later calls refill the adapter's own item list in place
   * and notify it, so the list keeps the same adapter.
   */
  public void loadLocations() {
    this.loaded = true;
    if (adapter == null) {
      List<LocationListAdapter.NavigationItem> items = new ArrayList<>();
      buildLocationItems(items);
      adapter = new LocationListAdapter(this, items);
      locationList.setAdapter(adapter);
    } else {
      // update content of existing list
      List<LocationListAdapter.NavigationItem> items = this.adapter.getItems();
      buildLocationItems(items);
      adapter.notifyDataSetChanged();
    }
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Requires selectedPosition to index an item. Header rows are ignored; other rows are passed to
   * the navigation controller and then selected on the GL thread.
   */
  public void selectFocusedLocation() {
    LocationListAdapter.NavigationItem item = ((LocationListAdapter)this.locationList.getAdapter()).getItem(this.selectedPosition);
    if (item.isHeader()) return;
    this.getTvRootFragment().getTvFragment().getNavigationController().selectLocation(item.locationId, item.header);
    selectLocationAndNotify(item.locationId);
  }

  public void setChildrenVisible(boolean visible) {
    // childrenVisible starts false, so a first call with false changes nothing.
    if (childrenVisible == visible) {
      // nothing to change
      return;
    }
    childrenVisible = visible;
    locationList.setChildrenVisibility(childrenVisible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Sets the header flag on exactly the items whose id equals the new home id and clears it on all
   * others; the list adapter must already be set.
   */
  private void setFixedHome(String fixedHomeId) {
    if (GeneralUtils.equalsNullSafe(this.fixedHomeId, fixedHomeId)) return;
    this.fixedHomeId = fixedHomeId;
    LocationListAdapter listAdapter = (LocationListAdapter)locationList.getAdapter();
    int n = listAdapter.getItemCount();
    for (int i = 0; i < n; i++) {
      LocationListAdapter.NavigationItem item = listAdapter.getItem(i);
      item.header = GeneralUtils.equalsNullSafe(item.locationId, fixedHomeId);
    }
    locationList.getAdapter().notifyDataSetChanged();
  }

  /**
   * Re-enables what lockList and onTransitionStart turned off; with updateNow, the manager's
   * current resolved selection becomes the pending id.
   */
  public void unlockList(boolean updateNow) {
    locationList.setAnimateChildLayout(true);
    locationList.setPruneChild(true);
    locationList.setFocusSearchDisabled(false);
    locationList.setScrollEnabled(true);

    if (updateNow) {
      LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
      this.pendingLocationId = locationManager.resolveId(locationManager.getSelectedId());
    }
  }

  /**
   * Moves the highlight from the old row's label to the new one and refreshes which menu buttons
   * are hidden; each row must contain a LocationNavigationTextView with id location_label.
   */
  private void setSelectedView(View view) {
    int position =  this.locationList.getChildAdapterPosition(view);
    LocationListAdapter.NavigationItem item = null;
    if (position != -1) {
      item = this.adapter.getItem(position);
    }
    if (this.selectedView == view) {
      return;
    }
    if (this.selectedView != null) {
      LocationNavigationTextView v = (LocationNavigationTextView) this.selectedView.findViewById(R.id.location_label);
      v.setSelected(false);
    }

    this.selectedView = view;
    // The position is stored alongside the view, so removeSelectedLocation, saveLocationsToManager
    // and selectFocusedLocation all work from the same row.
    this.selectedPosition = position;

    updateMenuButtons(this.selectedPosition);

    if (view == null) return;
    LocationNavigationTextView v = (LocationNavigationTextView) view.findViewById(R.id.location_label);
    v.setSelected(true);
    if (item == null) {
      return;
    }

    if (!item.isHeader()) {
    }
  }

  /**
   * Only a row that gains focus and differs from the current selection updates the selection and
   * the menu's position and visibility.
   */
  public void onChildFocusChanged(View focusedView, boolean focused) {
    if (!focused) {
      return;
    }
    if (this.selectedView != focusedView) {
      setSelectedView(focusedView);
      updateMenuVisibility();
    }
  }

  /**
   * Centres the menu vertically on the row, using the global coordinates from
   * getGlobalVisibleRect; a row whose visible top is 300 and height is 80, with a menu 120 high,
   * gives 300 + 40 - 60 = 280.
   */
  private int computeMenuY(View view) {
    Rect rect = new Rect();
    rect.left = 0;
    rect.top = 0;
    rect.right = view.getWidth();
    rect.bottom = view.getHeight();
    view.getGlobalVisibleRect(rect);
    int y = rect.top + view.getHeight() / 2 - this.menuView.getHeight() / 2;
    return y;

  }

  /**
   * Row 0 hides the up, delete-beta and down buttons, and the last row hides down; the delete
   * button is never hidden here. With 4 rows, position 3 hides only down.
   */
  private void updateMenuButtons(int selectedPosition) {
    this.menuView.upButton.setHidden(selectedPosition == 0);
    this.menuView.deleteBetaButton.setHidden(selectedPosition == 0);
    this.menuView.downButton.setHidden(selectedPosition == 0 || selectedPosition == locationList.getAdapter().getItemCount() - 1);
  }

  /**
   * When the location is new, LocationInfoCollection must already hold info for its id, since that
   * info's name is set.
   */
  public void addLocation(String locationId, String locationName) {
    LocationInfo info = LocationInfoCollection.geti().get(locationId);

    LocationListAdapter listAdapter = (LocationListAdapter)locationList.getAdapter();
    // With no home yet, the location becomes the home at row 0, either inserted there or moved
    // there.
    if (fixedHomeId == null) {
      setFixedHome(locationId);
      int index = listAdapter.indexOfLocation(locationId);
      if (index == -1) {
        info.setName(locationName);
        listAdapter.insertItem(new LocationListAdapter.NavigationItem(locationId), 0);
      } else {
        listAdapter.moveItem(index, 0);
      }

      this.selectedPosition = 0;
      saveLocationsToManager();
      locationList.scrollToPosition(0);
      return;
    }

    int index = listAdapter.indexOfLocation(locationId);
    // A new location goes before the first demo row, or at the end when there is none; for home,
    // a, demo it is inserted at index 2. Rows missing info only log an assertion and are passed
    // over.
    if (index == -1) {
      // look for demo location item and insert before it.
      index = 0;
      int n = listAdapter.getItemCount();
      while (index < n) {
        LocationListAdapter.NavigationItem item = listAdapter.getItem(index);
        LocationInfo item_info = item.getLocationInfo();
        if (item_info == null) {
          AppLog.assertFail("info missing for " + item.locationId);
        }
        else if (item_info.isDemo()){
          break;
        }
        index++;
      }

      info.setName(locationName);
      listAdapter.insertItem(new LocationListAdapter.NavigationItem(locationId), index);
      listAdapter.notifyDataSetChanged();
    }

    // A location already in the list is not moved; it is only selected, saved and scrolled to.
    this.selectedPosition = index;
    saveLocationsToManager();

    locationList.scrollToPosition(index);
    return;
  }

  /**
   * The selection is posted to the GL thread as a SelectLocationRunnable.
   */
  private void selectLocationAndNotify(String id) {
    MainAppController app = this.getTvRootFragment().getTvFragment().getApp();
    app.glThread.post(new SelectLocationRunnable(this, id, app));
  }

  /**
   * The ids #storeShots and #debug trigger special actions; any other row is selected and the
   * navigation panel closes.
   */
  public void onItemClicked(LocationListAdapter.NavigationItem item) {
    if (item.locationId.equals("#storeShots")) {
      this.getTvRootFragment().getTvFragment().getApp().getBridge().startShotsProcess();
    }
    else if (item.locationId.equals("#debug")) {
      AppLog.debug("debug");
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.setClassName("com.android.tv.settings", "com.android.tv.settings.device.display.daydream.DaydreamActivity");
      this.getActivity().startActivity(intent);
      ActivityUtil.startActivitySafely(this.getActivity(), intent);
    }
    else {
      selectFocusedLocation();
      this.getTvRootFragment().closeNavigation();
    }
  }

  /**
   * Refills the given list in place: an optional store-shots row, then the fixed home marked as a
   * header, then the recents without the home, iterated from a local copy. A home h with recents
   * a, h, b gives h, a, b.
   */
  private void buildLocationItems(List<LocationListAdapter.NavigationItem> items) {
    LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
    this.fixedHomeId = lm.getFixedHomeId();
    final ArrayList<String> recents = new ArrayList<>(lm.getRecentLocations());
    items.clear();
    boolean debug = AppLog.debugEnabled;
    if (AppLog.showStoreShots) {
      LocationListAdapter.NavigationItem shots = new LocationListAdapter.NavigationItem("#storeShots");
      shots.name = "Store shots";
      items.add(shots);
    }
    String fixedId = fixedHomeId;
    if (fixedId != null) {
      LocationListAdapter.NavigationItem fixedLocation = new LocationListAdapter.NavigationItem(fixedId);
      fixedLocation.header = true;
      items.add(fixedLocation);
    }
    for(String locationId: recents) {
      if (GeneralUtils.equalsNullSafe(locationId, this.fixedHomeId)) continue;
      items.add(new LocationListAdapter.NavigationItem(locationId));
    }
  }

  void setListBackground(View view, int color) {
    locationList.setBackgroundColor(color);
  }

}
