/*
 * Shows the editor screens by placing fragments in one fixed container, each with a Bundle of
 * flags the fragment reads. Each show method builds a fragment and its arguments and funnels into
 * the six-argument addFragmentWithArgs. That method attaches the arguments, replaces the container
 * contents (or adds on top, for bitmap previews), optionally pushes a back-stack entry, and
 * commits. A back-stack entry made with asFirstFragment is named with a shared tag, and
 * popToFirstFragment pops back to it.
 */
package app.ui.animation;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app2.ViewIds;
import app.ui.editor.EditorFragment;
import app.ui.editor.HomeFragment;
import app.ui.editor.PreviewFragment;
import app.ui.editor.ResultFragment;
import app.ui.editor.RetouchFragment;
import app.ui.editor.SaveFragment;

public class FragmentNavigator {

	/**
	 * All fragments go into this one container.
	 */
	private static final int containerId = ViewIds.sky_eraser_fragment_container;

	/**
	 * The flags are stored under the "exit" keys: saveOnPause becomes arg_save_on_exit and
	 * finishOnPause becomes arg_finish_on_exit.
	 */
	private static Bundle createArgs(boolean saveOnPause, boolean finishOnPause) {
		Bundle args = new Bundle();
		args.putBoolean("arg_save_on_exit", saveOnPause);
		args.putBoolean("arg_finish_on_exit", finishOnPause);
		return args;
	}

	/**
	 * Save screen with finishOnPause fixed to false.
	 */
	public static void showWithOptions(FragmentManager fm, boolean asFirstFragment, boolean addToBackStack, boolean saveOnPause) {
		showSaveable(fm, asFirstFragment, addToBackStack, saveOnPause, false);
	}

	/**
	 * The result screen never saves on exit and always finishes on exit.
	 */
	public static void showResult(FragmentManager fm, boolean asFirstFragment, boolean addToBackStack) {
		ResultFragment f = new ResultFragment();
		Bundle args = createArgs(false, true);
		addFragmentWithArgs(fm, f, args, addToBackStack, asFirstFragment);
	}

	/**
	 * Preview mode 2 is always pushed on the back stack without the first-fragment tag and
	 * replaces the container contents.
	 */
	public static void showPreview(FragmentManager fm, boolean saveOnPause) {
		PreviewFragment f = new PreviewFragment();
		Bundle args = createArgs(saveOnPause);
		args.putInt("preview_mode", 2);
		addFragmentWithArgs(fm, f, args, true, false);
	}

	private static Bundle createArgs(boolean saveOnPause) {
		return createArgs(saveOnPause, false);
	}

	/**
	 * Same as showPreviewWithFlags with finishOnPause false, so it shows preview mode 3.
	 */
	public static void showPreviewFragment(FragmentManager fm, boolean asFirstFragment, boolean addToBackStack, boolean saveOnPause) {
		showPreviewWithFlags(fm, asFirstFragment, addToBackStack, saveOnPause, false);
	}

	public static void showRetouch(FragmentManager fm, boolean saveOnPause, boolean finishOnPause) {
		RetouchFragment f = new RetouchFragment();
		Bundle args = createArgs(saveOnPause, finishOnPause);
		addFragmentWithArgs(fm, f, args, true, false);
	}

	public static void showPlain(FragmentManager fm, boolean saveOnPause) {
		showRetouch(fm, saveOnPause,false);
	}



	/**
	 * The editor screen never saves on exit; note that addToBackStack comes before asFirstFragment
	 * here, the reverse of showResult and showSaveable.
	 */
	public static void showCameraWithOptions(FragmentManager fm, boolean addToBackStack, boolean asFirstFragment, boolean finishOnPause) {
		EditorFragment f = new EditorFragment();
		Bundle args = createArgs(false, finishOnPause);
		addFragmentWithArgs(fm, f, args, addToBackStack, asFirstFragment);
	}

	public static void showCamera(FragmentManager fm, boolean addToBackStack, boolean asFirstFragment) {
		showCameraWithOptions(fm, addToBackStack, asFirstFragment, false);
	}

	public static void showPreviewWithFlags(FragmentManager fm, boolean asFirstFragment, boolean addToBackStack, boolean saveOnPause, boolean finishOnPause) {
		PreviewFragment f = new PreviewFragment();
		Bundle args = createArgs(saveOnPause, finishOnPause);
		args.putInt("preview_mode", 3);
		addFragmentWithArgs(fm, f, args, addToBackStack, asFirstFragment);
	}

	public static void showSaveable(FragmentManager fm, boolean asFirstFragment, boolean addToBackStack, boolean saveOnPause, boolean finishOnPause) {
		SaveFragment f = new SaveFragment();
		Bundle args = createArgs(saveOnPause, finishOnPause);
		addFragmentWithArgs(fm, f, args, addToBackStack, asFirstFragment);
	}

	public static void showHome(FragmentManager fm, boolean addToBackStack) {
		addFragment(fm, new HomeFragment(), addToBackStack, false);
	}

	public static void showBitmapPreview(FragmentManager fm, int previewMode, Bitmap overlay) {
		showBitmapPreviewWithMode(fm, previewMode, -1, overlay);
	}

   private static void addFragmentWithArgs(FragmentManager fm, Fragment f, Bundle args, boolean addToBackStack, boolean asFirstFragment) {
		addFragmentWithArgs(fm, f, args, addToBackStack, asFirstFragment, true);
	}

	private static final String firstFragmentTag = "first_fragment";

	/**
	 * Hook run on every transaction before the fragment is placed; it changes nothing as written.
	 */
	private static void configureTransaction(FragmentTransaction fragmentTransaction) {
	}

   /**
    * Pops every entry above the tagged entry and that entry too; if no entry has the tag, nothing
    * is popped and the call returns false.
    */
   public static void popToFirstFragment(FragmentManager fm) {
      fm.popBackStackImmediate(firstFragmentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
   }

   public static void showBitmapPreviewWithMode(FragmentManager fm, final int previewMode, final int horizonLevel, Bitmap image) {
		PreviewFragment f = new PreviewFragment();
		f.setBitmap(image);
		Bundle args = new Bundle();
		args.putInt("preview_mode", previewMode);
		// -1 marks "no horizon level", in which case the key is left out of the arguments.
		if (horizonLevel != -1) {
			args.putInt("horizonLevel", horizonLevel);
		}
		// Bitmap previews are added over the current fragment rather than replacing it, and the
		// bitmap is handed to the fragment directly instead of through the Bundle.
		addFragmentWithArgs(fm, f, args, true, false, false);
	}

	private static void addFragmentWithArgs(FragmentManager fm, Fragment f, Bundle args, boolean addToBackStack, boolean asFirstFragment, boolean replace) {
		// addFragment passes null, so the home fragment gets no arguments set here.
		if (args != null) {
			f.setArguments(args);
		}
		FragmentTransaction ft = fm.beginTransaction();
		configureTransaction(ft);
		if (replace) {
			ft.replace(containerId, f);
		} else {
			ft.add(containerId, f);
		}
		if (addToBackStack) {
			// the tagged entry is the one popToFirstFragment returns to
			ft.addToBackStack(asFirstFragment ? firstFragmentTag : null);
		}
		// commit() is asynchronous, and it throws if the activity state has already been saved.
		ft.commit();
	}

	private static void addFragment(FragmentManager fm, Fragment f, boolean addToBackStack, boolean asFirstFragment) {
		addFragmentWithArgs(fm, f, null, addToBackStack, asFirstFragment);
	}

}
