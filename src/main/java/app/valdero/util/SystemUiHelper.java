/*
 * Only the root view's system UI visibility is changed, plus the window flags below Jelly Bean.
 * Each call replaces the visibility flags outright instead of merging them with earlier ones, so
 * exiting fullscreen sets them back to 0.
 */
package app.valdero.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SystemUiHelper {

	//Enters or exits fullscreen, optionally hiding the navigation bar as well
	//On android 19 and above uses immersive sticky mode; plain fullscreen flags otherwise
	public static void applyFullscreen(Activity activity, ViewGroup rootView, boolean fullscreen, boolean hideNavigation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			applyImmersiveFlags(rootView, fullscreen, hideNavigation);
		} else { //Fall-back for older versions
			int uiFlags = 0;
			if (fullscreen) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
					if (hideNavigation) {
						uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
					}
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				}
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				// This runs for both entering and leaving fullscreen. When leaving, uiFlags is
				// still 0, which clears any earlier fullscreen or hide-navigation flags.
				rootView.setSystemUiVisibility(uiFlags);
			}

		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void applyImmersiveFlags(ViewGroup rootView, boolean fullscreen, boolean hideNavigation) {
		int newUiOptions = 0;
		if (fullscreen) {
			// LAYOUT_FULLSCREEN lays content out behind the status bar, so the view does not
			// resize when the bar hides. With sticky immersive mode, bars shown by a swipe hide
			// again on their own and these flags stay set.
			newUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (hideNavigation) {
				newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
		}
		rootView.setSystemUiVisibility(newUiOptions);
	}

}
