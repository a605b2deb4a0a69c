/*
 * Builds the overflow menu's entries from the licence, the expanded flag, the installed wallpaper
 * and the debug switch, and shows them as a list in a focusable PopupWindow at the view's top end.
 * open creates the adapter and popup, and handleDismiss clears them, so updateView refreshes only
 * a menu that is open. Taps go to MenuItemClickListener, which relies on toggle, rebuild, refresh
 * and reload. start must run after the GL controller exists, and dispose removes the orientation
 * and location listeners.
 */
package yo.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import app.locale.RsLocale;
import app.runtime.App;
import app.runtime.event.EventListener;
import app.thread.GlSurfaceViewThreadController;
import yo.host.AppHost;
import yo.host.storage.DebugPrefs;

/**
 * The main screen's overflow menu: a list of actions (radar, landscapes, settings, sharing, ...)
 * shown in a popup at the top corner. Entries follow the licence, the installed wallpaper and the debug switch;
 * taps go to {@link MenuItemClickListener}.
 */
public class ObserverPanel {
	/**
	 * One menu line: the action its tap runs; state 1 shows it disabled.
	 */
	public static class MenuEntry {
		/**
		 * The number that MenuItemClickListener dispatches on. Both "More" and "Less" carry 4, the
		 * action that folds or unfolds the menu.
		 */
		public final int action;
		public final String title;
		public int state;

		MenuEntry(int action, String title) {
			this.action = action;
			this.title = title;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	final MainFragment fragment;
	/**
	 * Taken from the GL controller in start, so it is null until start has run.
	 */
	GlSurfaceViewThreadController glThread;
	final ArrayList<MenuEntry> entries = new ArrayList<>();
	ArrayAdapter<MenuEntry> adapter;
	PopupWindow dialog;
	/**
	 * The menu shows its secondary entries too.
	 */
	boolean expanded;
	/**
	 * The last tap folded or unfolded the menu, which stays open to show it.
	 */
	private boolean toggled;
	/**
	 * The orientation seen at start, kept for OrientationListener to compare against.
	 */
	int lastOrientation;
	/**
	 * True while locationListener is attached to the location's onChange, so dispose removes it
	 * only once.
	 */
	boolean isListening;
	/**
	 * Package-private so other classes in the package can attach it to the location.
	 */
	final EventListener locationListener = new RefreshEventListener(this);
	private final EventListener orientationListener = new OrientationListener(this);

	public ObserverPanel(MainFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Once the app is ready: the menu follows orientation and location changes.
	 */
	public void start() {
		// getGlController must already return a controller, which is why this happens at start and
		// not in the constructor.
		glThread = fragment.getGlController().glThread;
		lastOrientation = getContext().getResources().getConfiguration().orientation;
		fragment.getMainActivity().onEvent.add(orientationListener);
		// Registration for location changes is posted to the app handler rather than done inline.
		App.getInstance().getHandler().post(new RegisterChangeRunnable(this));
	}

	public Context getContext() {
		return fragment.getActivity();
	}

	private void buildEntries() {
		// The list is rebuilt in place, so the adapter made in open sees the new contents.
		entries.clear();
		boolean free = AppHost.getInstance().getModel().getLicenseManager().isFree();
		entries.add(new MenuEntry(17, RsLocale.translate("Landscapes")));
		entries.add(new MenuEntry(21, RsLocale.translate("Locations")));
		entries.add(new MenuEntry(11, RsLocale.translate("Location Search")));
		entries.add(new MenuEntry(12, RsLocale.translate("Radar")));
		entries.add(new MenuEntry(2, RsLocale.translate("Refresh")));
		entries.add(new MenuEntry(20, RsLocale.translate("Weather")));
		entries.add(new MenuEntry(1, RsLocale.translate("Options")));
		entries.add(new MenuEntry(3, RsLocale.translate("Share")));
		// Unlock appears only on the free licence.
		if (free) {
			entries.add(new MenuEntry(19, RsLocale.translate("Unlock")));
		}
		// A collapsed menu ends with "More" and omits everything below. For example, a free
		// licence collapsed gives 10 entries: eight fixed ones, Unlock and More.
		if (!expanded) {
			entries.add(new MenuEntry(4, RsLocale.translate("More")));
			return;
		}
		// "Set as wallpaper" is hidden once the wallpaper is installed.
		if (!AppHost.getInstance().isWallpaperInstalled()) {
			entries.add(new MenuEntry(5, RsLocale.translate("Set as wallpaper")));
		}
		entries.add(new MenuEntry(10, RsLocale.translate("Rate")));
		entries.add(new MenuEntry(4, RsLocale.translate("Less")));
		// The debug entries are untranslated and appear only when the menu is expanded and the
		// debug switch is on.
		if (DebugPrefs.isEnabled()) {
			entries.add(new MenuEntry(14, "Store screenshots"));
			entries.add(new MenuEntry(101, "Refresh location"));
			entries.add(new MenuEntry(102, "Reload landscape"));
		}
	}

	/**
	 * Shows the menu.
	 */
	public void open() {
		// A detached fragment has no context, so nothing is shown.
		if (getContext() == null) return;
		buildEntries();
		adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries);
		ListView list = new ListView(getContext());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new MenuItemClickListener(this));
		list.setBackgroundColor(0xff303030);
		// 260 is in density-independent units, so at a density of 2 the popup is 520 px wide.
		int width = (int) (260 * getContext().getResources().getDisplayMetrics().density);
		// The last argument makes the popup focusable.
		dialog = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable is set on the popup.
		dialog.setBackgroundDrawable(new ColorDrawable(0));
		// The dismiss listener leads to handleDismiss, which drops the popup and adapter.
		dialog.setOnDismissListener(new DismissListener(this));
		dialog.showAtLocation(fragment.getView(), Gravity.TOP | Gravity.END, 0, 0);
	}

	/**
	 * After a tap: builds the entries again and closes an open menu, unless the tap folded or
	 * unfolded it.
	 */
	public void rebuild() {
		updateView();
		// toggled is reset after it is checked, so only the tap that set it keeps the menu open.
		if (!toggled) closeDialog();
		toggled = false;
	}

	public void toggle() {
		expanded = !expanded;
		// The next rebuild uses the new expanded value and leaves the popup open.
		toggled = true;
	}

	/**
	 * Loads the weather again.
	 */
	public void refresh() {
		fragment.getGlController().reloadWeather();
		closeDialog();
	}

	/**
	 * Shows the location's landscape again.
	 */
	public void reload() {
		fragment.getGlController().resolveCurrentLocationAndLandscape(true);
		closeDialog();
	}

	/**
	 * The location changed.
	 */
	public void update() {
		updateView();
	}

	/**
	 * An open menu shows the entries for the current state.
	 */
	public void updateView() {
		// With no open menu, the adapter is null and nothing is built.
		if (adapter == null) return;
		buildEntries();
		adapter.notifyDataSetChanged();
	}

	final void handleDismiss() {
		// Clearing both marks the menu as closed for updateView and closeDialog.
		dialog = null;
		adapter = null;
	}

	private void closeDialog() {
		// dismiss triggers the dismiss listener, which clears dialog and adapter.
		if (dialog != null) dialog.dismiss();
	}

	public void dispose() {
		closeDialog();
		// The instanceof check also covers a detached fragment, whose activity is null.
		if (fragment.getActivity() instanceof MainActivity) {
			((MainActivity) fragment.getActivity()).onEvent.removeListener(orientationListener);
		}
		if (isListening) {
			fragment.getLocationHolder().getLocation().onChange.removeListener(locationListener);
			isListening = false;
		}
	}
}
