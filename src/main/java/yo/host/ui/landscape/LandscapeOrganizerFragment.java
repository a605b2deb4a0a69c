/*
 * Shows landscapes grouped into categories and turns view model events into list updates, dialogs,
 * scrolling and outside activities. An outer vertical RecyclerView holds one row per category.
 * Each row holds a horizontal list of square thumbnails, and all those lists share one view pool.
 * createView builds the toolbar, thumbnail loader and lists, then registers one observer per view
 * model LiveData before calling init and start. The observers call back into the package-private
 * update methods here. Actions start intents with the request index as request code, and their
 * results go back to the view model. The maps categoryLists and itemLists and the scrollPending
 * flag tie category rows to the scroll and refresh logic.
 */
package yo.host.ui.landscape;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.collections.ListUtils;
import app.display.Point2F;
import app.locale.RsLocale;
import rs.lib.util.DisplayUtils;
import app.runtime.event.Event;
import app.runtime.event.Signal;
import app.ui.BaseFragment;
import app.ui.widget.DensityUtil;
import app.ui.widget.SpeechIntentHelper;
import app.ui.animation.AnimationHelper;
import yo.app.R;
import yo.app.view.ads.RewardedVideoWithFallbackController;
import yo.host.dialogs.StoreLinks;
import yo.host.ui.landscape.thumbs.ItemSizeCalculator;
import yo.host.ui.landscape.thumbs.LandscapeThumbnailLoader;
import yo.host.ui.landscape.thumbs.PicassoHolder;
import yo.host.ui.landscape.viewmodel.LandscapeOrganizerViewModel;
import yo.host.ui.landscape.viewmodel.data2.DialogOptions;
import yo.host.ui.landscape.viewmodel.data2.GridPosition;
import yo.host.ui.landscape.viewmodel.data2.ImportRequest;
import yo.host.ui.landscape.viewmodel.data2.ItemData;
import yo.host.ui.landscape.viewmodel.data2.NamedIndex;
import yo.host.ui.landscape.viewmodel.data2.ToggleOption;
import yo.host.ui.landscape.viewmodel.data2.ToggleState;
import yo.host.ui.landscape.viewmodel.data2.ViewMode;
import yo.host.ui.landscape.viewmodel.data.LandscapeEntry;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;
import yo.host.ui.landscape.viewmodel.data.LandscapeOptions;
import yo.lib.valdero.activity.ValdeRoActivity;
import yo.lib.valdero.ui.view.ProgressView;

public class LandscapeOrganizerFragment extends BaseFragment {

	// UI
	private Drawable lockIcon;
	/**
	 * Obtained in createView. Every observer and lifecycle callback below forwards to it, so it
	 * must be set before any of them run.
	 */
	LandscapeOrganizerViewModel viewModel;
	/**
	 * Kept so updateUnlockDialog can dismiss the dialog it showed. It is set to null when the
	 * dialog is closed from there.
	 */
	AlertDialog unlockDialog;
	private LinearLayoutManager layoutManager;
	RecyclerView categoriesList;
	private CategoryAdapter categoriesAdapter;
	private ProgressView progressView;
	private View topSection;
	private Button restoreButton;

	/**
	 * Lifecycle and dispose calls are forwarded only while this is non-null. onBeforeDestroy sets
	 * it back to null.
	 */
	private RewardedVideoWithFallbackController rewardedVideoController;
	/**
	 * Null whenever no action mode is shown. updateActionMode finishes it and clears it when the
	 * toggle state goes inactive.
	 */
	ActionMode actionMode;
	/**
	 * Loads thumbnails at itemSize by itemSize and reports completion and change events back to
	 * this fragment.
	 */
	private LandscapeThumbnailLoader controller;
	/**
	 * Edge in pixels of one square thumbnail, computed once in createView. Item layout, stub
	 * placeholders, scroll offsets and fitsOnScreen all read it.
	 */
	private int itemSize;
	/**
	 * Inner thumbnail lists keyed by the adapter position of their category row. scrollToItem
	 * reads it.
	 */
	private SparseArray<RecyclerView> itemLists = new SparseArray<>();
	/**
	 * Shared by every inner list, so thumbnail views scrolled out of one category can be reused by
	 * another.
	 */
	private RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();

	/**
	 * Replaced on each requestPermission call, so permission results reach only the latest
	 * request.
	 */
	private PermissionRequester permissionRequester;

	/**
	 * Set once a scroll to the view model's target has been done, deferred or posted. Later binds
	 * then do not post it again.
	 */
	private boolean scrollPending;

	/**
	 * Inner lists keyed by category groupId. Bind keeps it so that each list appears under at most
	 * the one name it now shows.
	 */
	Map<String, RecyclerView> categoryLists = new HashMap<>();
	/**
	 * Receives this fragment once its view and view model are set up.
	 */
	public final Signal onReady = new Signal();

	public LandscapeOrganizerFragment() {
		setTag("LandscapeOrganizerFragment");
	}

	/**
	 * Every activity started here uses the request index as its request code, so the view model
	 * can tell which action the result belongs to.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		viewModel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// super runs first, then the view model is told so it can react to the new configuration.
		viewModel.onConfigurationChanged();
	}

	@Override
	public void onDestroyView() {
		((AppCompatActivity)getActivity()).setSupportActionBar(null);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (rewardedVideoController != null) {
			rewardedVideoController.onActivityPause();
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (permissionRequester != null) {
			permissionRequester.handlePermissionResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (rewardedVideoController != null) {
			rewardedVideoController.onActivityResume();
		}
		viewModel.onResume();
	}

	/**
	 * Saved state is written entirely by the view model. createView passes the same bundle back to
	 * viewModel.init.
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		viewModel.onSaveInstanceState(outState);
	}

	@Override
	public boolean isBackHandled() {
		if (viewModel.onBackPressed()) {
			return true;
		}
		return false;
	}

	@Override
	public void onBeforeDestroy() {
		// The loader is disposed first and its dispose timer started after. The view model is
		// disposed last, once the rewarded video controller has been released.
		controller.dispose(false);
		controller.startDisposeTimer();
		if (rewardedVideoController != null) {
			rewardedVideoController.dispose();
			rewardedVideoController = null;
		}
		viewModel.dispose();
	}

	/**
	 * Opens ValdeRoActivity in properties mode for the request's URI. The result comes back to
	 * onActivityResult under request.index.
	 */
	private void openValdeRoProperties(ImportRequest request) {
		Intent valdeRoIntent = new Intent(getActivity(), ValdeRoActivity.class);
		valdeRoIntent.setAction("yo.valdero.activity.ACTION_OPEN_PROPERTIES");
		valdeRoIntent.setData(request.uri);
		startActivityForResult(valdeRoIntent, request.index);
	}

	/**
	 * Builds an ACTION_SEND_MULTIPLE intent. It carries the request's extras, a translated
	 * subject, a plain text body and an HTML body, and it is wrapped in a chooser. The chooser is
	 * started for a result under request.index.
	 */
	private void shareLandscape(ImportRequest request) {

		String title =
				RsLocale.translate("Share");

		String subject = RsLocale.translate("YoWindow Weather")
				+ " | "
				+ RsLocale.translate("Landscape");
		String smsText =
				RsLocale.translate("YoWindow Weather app required to open the landscape.") + "\n" +
						RsLocale.translate("Download YoWindow MomentWeather") + " https://links.example/download\n";
		String emailText =
				RsLocale.translate("YoWindow Weather app required to open the landscape.") + "\n" +
						"<br/>" +
						"<a href=\"https://links.example/download\">" +
						"Download YoWindow MomentWeather" +
						"</a>\n<br/>";

		Intent shareIntent = new Intent();
		shareIntent.putExtras(request.extras);
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The custom MIME type limits the chooser to apps that accept this type or wildcard types.
		shareIntent.setType("application/yowindow");
		shareIntent.putExtra(Intent.EXTRA_TEXT, smsText);
		shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, emailText);
		// Adds the new-task flag on top of whatever flags the intent already has.
		shareIntent.setFlags(shareIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent chooser = Intent.createChooser(shareIntent, title);

		startActivityForResult(chooser, request.index);
	}

	/**
	 * Like openValdeRoProperties, but also copies the request's extras onto the intent.
	 */
	private void openValdeRoNewPhoto(ImportRequest request) {
		Intent valdeRoIntent = new Intent(getActivity(), ValdeRoActivity.class);
		valdeRoIntent.setAction("yo.valdero.activity.ACTION_OPEN_NEW_PHOTO");
		valdeRoIntent.setData(request.uri);
		valdeRoIntent.putExtras(request.extras);
		startActivityForResult(valdeRoIntent, request.index);
	}

	final void reloadCategories() {
		// Rereads the category list from the view model and redraws every category row.
		categoriesAdapter.updateCategories();
	}

	/**
	 * Inflates the unlock layout into a new AlertDialog, and its button and dismiss listeners hold
	 * this fragment. The dialog is stored in unlockDialog so a later unchecked DialogOptions can
	 * dismiss it.
	 */
	private void showUnlockDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(RsLocale.translate("Get Full Version"));

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View v = inflater.inflate(R.layout.unlock_landscape_dialog, null);
		builder.setView(v);

		Button installFullButton = (Button) v.findViewById(R.id.install_full_version);
		installFullButton.setText(RsLocale.translate("Unlock landscape"));
		installFullButton.setOnClickListener(new UnlockClickListener(this));
		TextView dialogText = (TextView) v.findViewById(R.id.install_full_version_text);
		dialogText.setText(RsLocale.translate("All the landscapes available in Full Version of YoWindow"));

		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new UnlockDialogDismissListener(this));
		dialog.show();
		unlockDialog = dialog;

	}

	@Override
	public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.landscape_organizer_fragment_layout, container, false);
		AppCompatActivity activity = (AppCompatActivity)getActivity();
		// Picasso is set up before the thumbnail loader is created further down.
		PicassoHolder.init(Picasso.with(activity));

		Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
		// The support action bar is cleared again in onDestroyView.
		activity.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new BackNavigationListener(getActivity()));
		if (DeviceConfig.showHomeAsUp) {
			ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		setTitle(RsLocale.translate("Landscapes"));

		progressView = (ProgressView) layout.findViewById(R.id.progress_view);
		topSection = layout.findViewById(R.id.top_section);

		// Computed before the loader and the adapters are built, because both size their views
		// from it.
		itemSize = ItemSizeCalculator.computeItemSize(getActivity());

		controller = new LandscapeThumbnailLoader(getActivity());
		controller.setThumbSize(new Point2F(itemSize, itemSize));
		controller.completionEvents.add(new ControllerStateListener(this));
		controller.changeEvents.add(new ThumbnailReadyListener(this));

		categoriesList = (RecyclerView) layout.findViewById(R.id.categories_list);

		// A 92dp gap is added below the category list through the item decoration.
		int bottomSpacing = DensityUtil.dpToPx(getActivity(), 92);
		categoriesList.addItemDecoration(new BottomSpacingDecoration(this, bottomSpacing));
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		categoriesList.setLayoutManager(layoutManager);

		categoriesList.setNestedScrollingEnabled(true);

		// Starts empty. The category count is zero until updateCategories copies the view model's
		// list.
		categoriesAdapter = new CategoryAdapter(Collections.<LandscapeCategory>emptyList());
		categoriesList.setAdapter(categoriesAdapter);

		categoriesList.addOnScrollListener(new ScrollStateListener(this));


		// Each observer is tied to this fragment's lifecycle. They are all registered before init
		// and start, so every event those calls produce has a receiver.
		viewModel = ViewModelProviders.of(this).get(LandscapeOrganizerViewModel.class);
		viewModel.getScreenState().observe(this, new ScreenStateObserver(this));
		viewModel.getTopSectionVisibility().observe(this, new ViewModelEventObserver(this));
		viewModel.getBooleanChange().observe(this, new BooleanChangeObserver(this));
		viewModel.getListState().observe(this, new ListStateObserver(this));
		viewModel.getItemEvent().observe(this, new ItemEventObserver(this));
		viewModel.getImportRequest().observe(this, new ImportRequestObserver(this));
		viewModel.getPermissionRequest().observe(this, new ItemDataObserver(this));
		viewModel.getConfirmDialog().observe(this, new ConfirmDialogObserver(this));
		viewModel.getCategoryUpdate().observe(this, new LandscapeNameObserver(this));
		viewModel.getScrollRequest().observe(this, new CategoryScrollObserver(this));
		viewModel.getScrollTarget().observe(this, new GridPositionObserver(this));
		viewModel.getMessages().observe(this, new ProgressObserver(this));
		viewModel.getStatus().observe(this, new StatusObserver(this));
		viewModel.getDialog().observe(this, new UnlockDialogObserver(this));

		// Mutating the wrapped drawable keeps the tint from changing other users of the same key
		// icon resource.
		lockIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_key_24dp)).mutate();
		DrawableCompat.setTint(lockIcon, 0xc1ffffff);
		// Gets the fragment arguments and any saved bundle before start is called.
		viewModel.init(getArguments(), savedInstanceState);
		viewModel.start();

		// Child fragments are added only on first creation. After a restore the child fragment
		// manager recreates them itself.
		if (savedInstanceState == null) {
			TopSectionFragment topSectionFragment = new TopSectionFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.speed_dial_section, new SpeedDialFragment())
					.replace(R.id.top_section, topSectionFragment)
					.commitAllowingStateLoss();
		}
		// Dispatched last, once the view, loader, lists and view model are all ready.
		onReady.dispatch(new Event("ready"));
		return layout;
	}

	/**
	 * Opens ValdeRoActivity in landscape mode for the request's URI, with request.index as the
	 * request code.
	 */
	private void openValdeRoLandscape(ImportRequest request) {
		Intent valdeRoIntent = new Intent(getActivity(), ValdeRoActivity.class);
		valdeRoIntent.setAction("yo.valdero.activity.ACTION_OPEN_LANDSCAPE");
		valdeRoIntent.setData(request.uri);
		startActivityForResult(valdeRoIntent, request.index);
	}

	/**
	 * Holds the activity weakly so the toolbar listener does not keep it alive. A click after the
	 * activity is collected does nothing.
	 */
	private static class BackNavigationListener implements View.OnClickListener {
		private final WeakReference<Activity> activityRef;

		public BackNavigationListener(Activity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void onClick(View v) {
			if (activityRef.get() == null) {
				return;
			}
			activityRef.get().onBackPressed();
		}
	}

	/**
	 * Wraps an ACTION_PICK on external images in a chooser. The empty EXTRA_INITIAL_INTENTS array
	 * adds no extra entries.
	 */
	private void pickPhoto(int requestCode) {
		Intent takePhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Intent activityIntent = Intent.createChooser(takePhotoIntent, RsLocale.translate("Photo source"));
		activityIntent.putExtra(
				Intent.EXTRA_INITIAL_INTENTS,
				new Parcelable[]{
				});
		startActivityForResult(activityIntent, requestCode);
	}

	private void launchCamera(ImportRequest request) {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Returns without any feedback when no installed app can capture an image.
		if (cameraIntent.resolveActivity(getActivity().getPackageManager()) == null) {
			return;
		}
		// The camera app writes the photo to the request's URI.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, request.uri);
		startActivityForResult(cameraIntent, request.index);
	}

	private void startActionMode(ToggleState state) {
		AppLog.debugFormat("LandscapeOrganizerFragment", "startActionMode");
		AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
		// LandscapeActionCallback gets the toggle state used to start the action mode.
		parentActivity.startSupportActionMode(new LandscapeActionCallback(this, state));
	}

	void startExternalIntent(ImportRequest request) {
		// Starts the SpeechIntentHelper intent, with request.index as the request code.
		startActivityForResult(SpeechIntentHelper.createIntent(), request.index);
	}

	void requestPermission(ItemData data) {
		// A new requester replaces any earlier one. It is given the request's code, permission and
		// rationale, plus a runnable holding the item data.
		permissionRequester = new PermissionRequester(this, data.requestCode, new ItemDataRunnable(this, data), null, data.permission, data.rationale);
		permissionRequester.requestPermission();
	}

	// the request index selects the action and is also the activity request code
	void dispatchAction(ImportRequest request) {

		// Indexes 2, 4 and 10 are matched as literals, the others through view model constants.
		// Both edit constants open the landscape editor, and an index with no case does nothing.
		switch (request.index) {
			case 2:
				launchCamera(request);
				return;
			case LandscapeOrganizerViewModel.ACTION_GALLERY:
				pickPhoto(request.index);
				return;
			case 4:
				startExternalIntent(request);
				return;
			case LandscapeOrganizerViewModel.ACTION_PROPERTIES:
				openValdeRoProperties(request);
				return;
			case LandscapeOrganizerViewModel.ACTION_SHARE:
				shareLandscape(request);
				return;
			case LandscapeOrganizerViewModel.ACTION_EDIT:
			case LandscapeOrganizerViewModel.ACTION_EDIT_CURRENT:
				openValdeRoLandscape(request);
				return;
			case LandscapeOrganizerViewModel.ACTION_NEW_PHOTO:
				openValdeRoNewPhoto(request);
				return;
			case 10:
				StoreLinks.openUri(getActivity(), request.uri);
		}
	}

	/**
	 * Checks the state flags in order. Edited rebinds that category row. Selected reloads all
	 * categories and drops the name's list mapping. Otherwise the category's items are pushed into
	 * its inner list.
	 */
	void updateCategoryState(LandscapeName state) {
		AppLog.debugFormat("LandscapeOrganizerFragment", "onCategoryStateChanged: onCategoryStateChanged %s", state.name);
		if (state.edited) {
			AppLog.info("LandscapeOrganizerFragment", "onCategoryStateChanged: updating category view");
			int position = categoriesAdapter.indexOfCategory(state.name);
			categoriesAdapter.notifyItemChanged(position);
			return;
		}

		if (state.selected) {
			AppLog.debugFormat("LandscapeOrganizerFragment", "onCategoryStateChanged: removing category %s", state.name);
			// The mapping is dropped after the reload, so a rebind of the same row may add it
			// again.
			categoriesAdapter.updateCategories();
			categoryLists.remove(state.name);
			return;
		}

		RecyclerView recyclerView = categoryLists.get(state.name);
		// No list means the category row has not been bound yet. Its items will be set when it is.
		if (recyclerView == null) {
			AppLog.debugFormat("LandscapeOrganizerFragment", "onCategoryStateChanged: item list NOT found");
			return;
		}
		ItemAdapter adapter = (ItemAdapter) recyclerView.getAdapter();
		List<LandscapeCategory> categories = viewModel.getCategories().getValue();
		if (categories == null) {
			AppLog.debugLong("LandscapeOrganizerFragment", "onCategoryStateChanged: categories NOT loaded");
			AppLog.warn("categories NOT loaded");
			return;
		}

		// The category is found by the filter built from the incoming state. Its current items
		// replace the list's whole content.
		LandscapeCategory category = ListUtils.find(categories, new LandscapeItemFilter(this, state));
		if (category == null) {
			AppLog.debugLong("LandscapeOrganizerFragment", "onCategoryStateChanged: category NOT found");
			AppLog.warn("category NOT found");
			return;
		}
		adapter.updateItems(category, category.items);
	}

	/**
	 * The list is looked up by the entry's title. A locked entry rebinds that thumbnail, a hidden
	 * one animates its removal, and an entry with neither flag changes nothing.
	 */
	void updateItemState(LandscapeEntry firstObject) {
		RecyclerView recyclerView = categoryLists.get(firstObject.title);
		if (recyclerView == null) {
			AppLog.debugFormat("LandscapeOrganizerFragment", "onItemStateChanged: no list for category %s", firstObject.title);
			return;
		}

		AppLog.debugFormat("LandscapeOrganizerFragment", "onItemStateChanged: cat=%s, item=%d, updated=%b, removed=%b",
				firstObject.title, firstObject.index, firstObject.locked, firstObject.hidden);
		if (firstObject.locked) {
			recyclerView.getAdapter().notifyItemChanged(firstObject.index);
		} else if (firstObject.hidden) {
			recyclerView.getAdapter().notifyItemRemoved(firstObject.index);
		}
	}

	/**
	 * Inactive finishes and clears any action mode. Active with no mode starts one. Active with an
	 * existing mode invalidates it so its menu is rebuilt.
	 */
	void updateActionMode(ToggleState state) {
		boolean needActionMode = state.active;
		if (!needActionMode) {
			//terminate actionMode
			if (actionMode != null) {
				actionMode.finish();
			}
			actionMode = null;
			return;
		}

		if (actionMode == null && needActionMode) {
			startActionMode(state);
		} else if (actionMode != null && state.active) {
			actionMode.invalidate();
		}
	}

	/**
	 * Thumbnails per row is the first value from getScreenSizePx divided by itemSize, and two rows
	 * are allowed. For example, 1080 / 270 = 4 per row, so 8 fit: position 7 (count 8) fits,
	 * position 8 (count 9) does not.
	 */
	private boolean fitsOnScreen(int position) {
		int screeMaxCount = DisplayUtils.getScreenSizePx(getActivity())[0] / Math.round(itemSize);
		int itemCount = position + 1;
		int i = screeMaxCount * 2;
		return itemCount <= i;
	}

	void handleScrollState(GridPosition gridPosition) {
		// When the flag is set, the outer list is scrolled to the category row before the inner
		// list is scrolled to the item.
		AppLog.debugFormat("LandscapeOrganizerFragment", "onItemScrollStateChanged: vertical=%b", gridPosition.flag);
		if (gridPosition.flag) {
			scrollToCategory(gridPosition.category);
		}
		scrollToItem(gridPosition.category, gridPosition.item);
	}

	void updateUnlockDialog(DialogOptions dialogOptions) {
		// Null is ignored. Checked shows a new unlock dialog, and unchecked dismisses the stored
		// one.
		if (dialogOptions == null) {
			return;
		}
		if (dialogOptions.checked) {
			showUnlockDialog();
		} else {
			if (unlockDialog != null) {
				unlockDialog.dismiss();
			}
			unlockDialog = null;
		}
	}

	final void hideProgress() {
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Uses the option's label when it is not empty, otherwise the translated default wait text.
	 */
	void showProgress(ToggleOption option) {
		progressView.setVisibility(View.VISIBLE);
		String label = RsLocale.translate("Please wait...");

		String defaultText = !TextUtils.isEmpty(option.label) ? option.label.toString() : label;
		progressView.setText(defaultText);
	}

	void animateRestoreButton(boolean collapse) {
		// restoreButton is the button of the last bound collapsed category, or null if none has
		// been bound.
		if (restoreButton == null) {
			return;
		}
		if (restoreButton.getVisibility() != View.VISIBLE) {
			return;
		}
		// The collapse animation runs only when the argument is false and the button is visible.
		if (!collapse) {
			AnimationHelper animationHelper = new AnimationHelper(restoreButton);
			animationHelper.collapse();
		}
	}

	void showToast(NamedIndex payload) {
		// The payload's index is passed as the toast duration.
		Toast.makeText(getActivity(), payload.label, payload.index).show();
	}

	/**
	 * Position zero or below scrolls to the top. Otherwise the row is placed so its bottom meets
	 * the bottom of the content section.
	 */
	void scrollToCategory(int position) {
		AppLog.debugFormat("LandscapeOrganizerFragment", "scrollToCategory: %d", position);
		if (position <= 0) {
			categoriesList.scrollToPosition(0);
			return;
		}
		View contentSection = findView(R.id.content_section);
		// Row height is estimated as 50dp plus itemSize until the row is laid out. After that the
		// measured height plus the base content margin is used.
		int height = DensityUtil.dpToPx(getActivity(), 50) + itemSize;
		View view = categoriesList.getLayoutManager().findViewByPosition(position);
		if (view != null && view.getHeight() > 0) {
			height = view.getHeight();
			height += getResources().getDimensionPixelSize(R.dimen.base_content_margin);
		}
		// The offset is content height minus row height. For example, content 1600, row 400 and
		// margin 16 give offset 1184.
		layoutManager.scrollToPositionWithOffset(position, contentSection.getHeight() - height);
	}

	/**
	 * Category 0 skips scrolling when the position fits in two screen rows, and other categories
	 * skip positions 0 and 1. A skipped scroll still sets scrollPending, so bind will not post it
	 * again.
	 */
	void scrollToItem(int category, int position) {
		AppLog.debugFormat("LandscapeOrganizerFragment", "scrollToItem: %d -> %d", category, position);
		if (getActivity() == null) {
			return;
		}
		boolean scrollNeeded = position >= 2;
		boolean notScroll = category == 0 ? fitsOnScreen(position) : !scrollNeeded;
		if (notScroll) {
			scrollPending = true;
			return;
		}
		RecyclerView recyclerView = itemLists.get(category);
		// Returns without setting scrollPending, so the category's next bind can still post the
		// scroll.
		if (recyclerView == null) {
			AppLog.info("LandscapeOrganizerFragment", "scrollToItem: list NOT found!");
			return;
		}
		RecyclerView.Adapter adapter = recyclerView.getAdapter();
		int itemCount = adapter.getItemCount();
		// The last item is simply scrolled into view. Any other item is placed half a thumbnail
		// from the start edge, for example at 150px when itemSize is 300.
		if (position == itemCount - 1) { //last
			recyclerView.scrollToPosition(position);
		} else {
			scrollPending = true;
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			layoutManager.scrollToPositionWithOffset(position, Math.round(itemSize / 2f));
		}
	}

	/**
	 * Shows a dialog only for non-null, checked options. The Yes, No and cancel listeners each
	 * hold this fragment.
	 */
	void showConfirmDialog(DialogOptions dialogOptions) {
		if (dialogOptions == null) {
			return;
		}
		if (!dialogOptions.checked) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(dialogOptions.title);
		builder.setPositiveButton(RsLocale.translate("Yes"), new ConfirmClickListener(this));
		builder.setNegativeButton(RsLocale.translate("No"), new UnlockDialogClickListener(this));
		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new UnlockDialogCancelListener(this));
		dialog.show();
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		final LandscapeOrganizerFragment fragment = LandscapeOrganizerFragment.this;
		private final ImageView picture;
		private final ImageView newLockedIcon;
		private final ImageView newIcon;
		private final ImageView lockedIcon;
		private final TextView title;
		private final View tint;
		private final View selector;

		public ItemViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.text);
			picture = (ImageView) itemView.findViewById(R.id.picture);
			tint = itemView.findViewById(R.id.tint);
			selector = itemView.findViewById(R.id.selector);
			lockedIcon = (ImageView) itemView.findViewById(R.id.iv_locked);
			newLockedIcon = (ImageView) itemView.findViewById(R.id.iv_new_locked);
			newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
		}

		/**
		 * Holders are recycled, so every view state and listener is reset here for the item now
		 * shown.
		 */
		public void bind(int position, LandscapeCategory category, LandscapeItem item) {

			String thumbUrl = item.thumbnailUrl;

			// The thumbnail is loaded only when the category is expanded and the item has a
			// non-empty URL.
			if (category.expanded && !TextUtils.isEmpty(thumbUrl)) {
				controller.loadThumb(itemView.getContext(), position, item, picture);
			}

			//handle icons
			if (item.featured) {
				// Featured items must be NearLandscapeItem instances, since the cast is not
				// checked.
				NearLandscapeItem nearItem = (NearLandscapeItem) item;
				// Featured: the lock shows when the item is not unlocked. New-locked shows when it
				// is hidden and locked, and new shows when it is hidden and unlocked.
				boolean showNew = nearItem.hidden;
				boolean showLock = !nearItem.unlocked;
				lockedIcon.setVisibility(showLock ? View.VISIBLE : View.GONE);
				if (showLock) {
					lockedIcon.setImageDrawable(lockIcon);
				}

				newLockedIcon.setVisibility(showNew && showLock ? View.VISIBLE : View.GONE);
				newIcon.setVisibility(showNew && !showLock ? View.VISIBLE : View.GONE);

			} else {
				// Not featured: hidden and not premium shows the new icon. Visible and premium
				// shows the lock. Hidden and premium shows the new-locked icon.
				boolean showPro = !item.hidden;
				boolean showOldLocked = item.premium;

				newIcon.setVisibility(!showPro && !showOldLocked ? View.VISIBLE : View.GONE);
				lockedIcon.setVisibility(showPro && showOldLocked ? View.VISIBLE : View.GONE);
				newLockedIcon.setVisibility(!showPro && showOldLocked ? View.VISIBLE : View.GONE);
			}

			// The title shows only for enabled items whose subtitle is not empty.
			title.setVisibility(item.enabled ? View.VISIBLE : View.GONE);
			if (item.enabled) {
				String subtitle = item.subtitle;
				title.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
				title.setText(subtitle);
			}

			// Old listeners are cleared and new ones made on each bind, so a recycled view never
			// acts on the item it showed before.
			itemView.setOnLongClickListener(null);
			itemView.setOnFocusChangeListener(null);
			itemView.setOnClickListener(null);

			// The selector's activated state follows the view model's selection, and the tint
			// shows once the item is loaded.
			selector.setActivated(viewModel.isSelected(item));
			tint.setVisibility(item.loaded ? View.VISIBLE : View.INVISIBLE);
			itemView.setOnFocusChangeListener(new SelectionFocusListener(this));
			itemView.setOnLongClickListener(new ItemLongClickListener(this, item));
			itemView.setOnClickListener(new ItemClickListener(this, item));

		}
	}

	/**
	 * Binds one category's thumbnails. It holds the category as well so each bind can check
	 * whether the category is expanded.
	 */
	private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
		private LandscapeCategory category;
		private List<LandscapeItem> items;

		public ItemAdapter(LandscapeCategory category, List<LandscapeItem> items) {
			this.category = category;
			this.items = items;
		}

		@Override
		public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
			LandscapeItem item = items.get(position);
			holder.bind(position, category, item);
		}

		@Override
		public int getItemCount() {
			return this.items.size();
		}

		/**
		 * Swaps the category and items together and redraws the whole list. The log line shows the
		 * groupId from before the swap.
		 */
		public void updateItems(LandscapeCategory category, List<LandscapeItem> newItems) {
			AppLog.debugFormat("LandscapeOrganizerFragment", "updateItems: %s", this.category.groupId);
			this.category = category;
			this.items = newItems;
			notifyDataSetChanged();
		}

		@NonNull
		@Override
		public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Each thumbnail view is forced to a square of itemSize. It also becomes focusable in
			// touch mode when the device config enables touch focus.
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.landscape_organizer_landscape_item, parent, false);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			layoutParams.width = Math.round(itemSize);
			layoutParams.height = Math.round(itemSize);
			if (DeviceConfig.touchFocusEnabled) {
				layout.setFocusableInTouchMode(true);
			}
			return new ItemViewHolder(layout);
		}
	}

	void setTopSectionVisible(LandscapeOptions options) {
		// The options' enabled flag decides whether the top section is visible or gone.
		topSection.setVisibility(options.enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Footer row shown while the loading state is on. View type 0 gets no binding.
	 */
	private class LoadingViewHolder extends CategoryBaseViewHolder {

		public LoadingViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		@Override
		public int getViewType() {
			return 0;
		}
	}

	/**
	 * Footer row shown when the loading state is auto, as view type 3. Its retry listener is
	 * attached on each bind.
	 */
	class ErrorViewHolder extends CategoryBaseViewHolder {
		final LandscapeOrganizerFragment fragment = LandscapeOrganizerFragment.this;
		private final Button retryButton;
		private final TextView text;

		public ErrorViewHolder(@NonNull View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(R.id.text);
			text.setText(RsLocale.translate("Landscape load error"));
			retryButton = (Button) itemView.findViewById(R.id.button);
			retryButton.setText(RsLocale.translate("Retry"));
		}

		public void setRetryListener() {
			retryButton.setOnClickListener(new ActionButtonClickListener(this));
		}

		@Override
		public int getViewType() {
			return 3;
		}
	}

	/**
	 * One row per category plus footer rows. View types are 0 loading, 3 error, 4 stub, and 1 or 2
	 * for a category list with one or two thumbnail rows.
	 */
	class CategoryAdapter extends RecyclerView.Adapter<CategoryBaseViewHolder> {
		private List<LandscapeCategory> categories;
		/**
		 * Cached size of categories. It must be updated whenever categories is replaced, because
		 * counts and view types read it.
		 */
		private int categoryCount;

		public CategoryAdapter(List<LandscapeCategory> categories) {
			this.categories = categories;
			categoryCount = this.categories.size();
		}

		@Override
		public void onBindViewHolder(@NonNull CategoryBaseViewHolder holder, int position) {

			// The loading row and the error row return early. Stub rows fall through to the
			// last-category check without binding.
			if (holder.getViewType() == 0) {
				return;
			}
			if (holder.getViewType() == 3) {
				ErrorViewHolder errorViewHolder = (ErrorViewHolder) holder;
				errorViewHolder.setRetryListener();
				return;
			}

			else if (holder.getViewType() == 2 || holder.getViewType() == 1) {
				LandscapeCategory category = categories.get(position);
				((CategoryViewHolder) holder).bind(position, category);
			}

			// The view model is told when the row at the last category index is bound.
			if ((categoryCount - 1) == position) {
				viewModel.onLastCategoryBound();
			}
		}

		@Override
		public int getItemCount() {
			// An on loading state adds one footer row and an auto state adds another. With no
			// state, only the categories are counted.
			int count = categoryCount;
			ViewMode mode = viewModel.getLoadingState().getValue();
			if (mode != null && mode.isOn()) {
				count++;
			}
			if (mode != null && mode.isAuto()) {
				count++;
			}
			return count;
		}

		@Override
		public int getItemViewType(int position) {
			// positions past the categories hold the loading or error row
			if (position > categoryCount - 1) {
				ViewMode mode = viewModel.getLoadingState().getValue();
				if (mode.isAuto()) {
					return 3;
				}
				if (mode.isOn()) {
					return 0;
				}
				// getItemCount adds a footer only for auto or on, so this is reached only if the
				// state changes between the count and this call.
				throw new IllegalStateException("Inavalid loading state");
			}
			LandscapeCategory category = categories.get(position);
			// Visible categories get the stub row. Otherwise sortMode 0 gives type 2, which makes
			// a two-row grid in CategoryViewHolder, and any other value gives type 1.
			if (category.visible) {
				return 4;
			}
			return category.sortMode == 0 ? 2 : 1;
		}

		@NonNull
		@Override
		public CategoryBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (viewType == 0) {
				View layout = inflater.inflate(R.layout.landscape_category_loading_item, parent, false);
				return new LoadingViewHolder(layout);
			}

			if (viewType == 3) {
				View layout = inflater.inflate(R.layout.landscape_category_error_loading_item, parent, false);
				return new ErrorViewHolder(layout);
			}
			if (viewType == 4) {
				View layout = inflater.inflate(R.layout.landscape_category_stub_view_item, parent, false);
				return new StubViewHolder(layout);
			}


			// Types 1 and 2 share one layout, and the type is passed on as the holder's span
			// count.
			View layout = inflater.inflate(R.layout.landscape_category_view_item, parent, false);
			return new CategoryViewHolder(layout, viewType);
		}

		public void updateCategories() {
			// The view model's category value must be loaded, because its size is read directly.
			categoriesAdapter.categories = viewModel.getCategories().getValue();
			categoryCount = categoriesAdapter.categories.size();
			categoriesAdapter.notifyDataSetChanged();
		}

		public int indexOfCategory(String title) {
			// Looks up the category's adapter position by title, using ItemTitleMatcher.
			return ListUtils.findIndex(categories, new ItemTitleMatcher(this, title));
		}
	}

	/**
	 * Type 2 lays the inner list out as a two-row horizontal grid, and type 1 as a single
	 * horizontal row.
	 */
	class CategoryViewHolder extends CategoryBaseViewHolder {
		final LandscapeOrganizerFragment fragment = LandscapeOrganizerFragment.this;
		private final RecyclerView.LayoutManager layoutManager;
		private final TextView linkView;
		private final Button restoreButton;
		private final Button editButton;
		private final TextView title;
		private final RecyclerView list;
		private int spanCount;
		private final ImageView newIcon;


		public CategoryViewHolder(View itemView, int type) {
			super(itemView);
			newIcon = (ImageView) itemView.findViewById(R.id.iv_new);
			spanCount = type;
			title = (TextView) itemView.findViewById(R.id.title);
			restoreButton = (Button) itemView.findViewById(R.id.restore_button);
			editButton = (Button) itemView.findViewById(R.id.edit_button);
			linkView = (TextView) itemView.findViewById(R.id.link);
			list = (RecyclerView) itemView.findViewById(R.id.list);
			layoutManager = spanCount  == 2? new GridLayoutManager(itemView.getContext(), 2, LinearLayoutManager.HORIZONTAL, false) : new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
			list.setLayoutManager(layoutManager);
			// All inner lists draw their thumbnail holders from the fragment's shared pool.
			list.setRecycledViewPool(recycledViewPool);
			// The scroll listener gets both this holder and the fragment.
			list.addOnScrollListener(new ScrollIdleListener(this, LandscapeOrganizerFragment.this));
		}

		public void bind(int position, LandscapeCategory category) {

			title.setText(RsLocale.translate(category.title));

			newIcon.setVisibility(category.empty ? View.VISIBLE : View.GONE);
			// The restore button shows for collapsed categories, the link for complete ones and
			// the edit button for loading ones.
			restoreButton.setVisibility(category.collapsed ? View.VISIBLE : View.GONE);

			if (category.collapsed) {
				restoreButton.setText(RsLocale.translate("Restore landscapes"));
				restoreButton.setOnClickListener(new ActionClickListener(this));
				// The fragment keeps this holder's button so animateRestoreButton can reach it.
				LandscapeOrganizerFragment.this.restoreButton = restoreButton;
			}

			linkView.setVisibility(category.complete ? View.VISIBLE : View.GONE);

			if (category.complete) {
				String text = RsLocale.translate("Create high quality landscapes");
				SpannableString spannableString = new SpannableString(text);
				// Underlines the whole translated link text.
				spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
				linkView.setText(spannableString);
				linkView.setOnClickListener(new LandscapeClickListener(this, category));
			}

			editButton.setVisibility(category.loading ? View.VISIBLE : View.GONE);

			if (category.loading) {
				editButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_edit_24dp_blu_v), null, null, null);
				editButton.setText(RsLocale.translate("Edit Landscape"));
				editButton.setOnClickListener(new ButtonClickListener(this));
			}

			ItemAdapter adapter;
			List<LandscapeItem> items = category.items;
			// The adapter is created once per holder. Later binds reuse it and only swap the
			// items, while the name map is updated on every bind since the holder may now show a
			// different category.
			// Keys left from a category this holder showed before are dropped, so only the
			// current category and position map to this list.
			categoryLists.values().removeAll(Collections.singleton(list));
			// SparseArray.indexOfValue compares by identity, so the entry for this list's old
			// position is found and removed. For example, a holder moved from row 3 to row 7
			// leaves only key 7 pointing at this list.
			int oldIndex = itemLists.indexOfValue(list);
			if (oldIndex >= 0) {
				itemLists.removeAt(oldIndex);
			}
			itemLists.put(position, list);
			// The first bind creates the adapter, and later binds reuse it and only swap its
			// items.
			if (list.getAdapter() == null) {
				adapter = new ItemAdapter(category, items);
				categoryLists.put(category.groupId, list);
				list.setAdapter(adapter);
			} else {
				categoryLists.put(category.groupId, list);
				adapter = (ItemAdapter) list.getAdapter();
				adapter.updateItems(category, category.items);
			}

			// A pending scroll target for this category
			// is posted until after layout, and only once.
			if (!scrollPending) {
				// The scroll target is posted only when it points at this row's position. The
				// posted runnable runs after the list's next layout pass.
				GridPosition gridPosition = viewModel.getScrollTarget().getValue();
				if (gridPosition != null && gridPosition.category == position) {
					scrollPending = true;
					list.post(new ItemUpdateRunnable(this, gridPosition));
				}
			}
		}

		@Override
		public int getViewType() {
			return spanCount;
		}
	}

	/**
	 * Placeholder row that inflates five thumbnail views at itemSize and never binds any data to
	 * them.
	 */
	private class StubViewHolder extends CategoryBaseViewHolder {
		private final ViewGroup thumbnails;

		public StubViewHolder(@NonNull View itemView) {
			super(itemView);
			thumbnails = (ViewGroup) itemView.findViewById(R.id.thumbnails);
			LayoutInflater inflater = (LayoutInflater) itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; i < 5; i++) {
				View view = inflater.inflate(R.layout.landscape_organizer_landscape_item, thumbnails, false);
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				layoutParams.width = Math.round(itemSize);
				layoutParams.height = Math.round(itemSize);
				thumbnails.addView(view);
			}
		}

		@Override
		public int getViewType() {
			return 4;
		}
	}

	/**
	 * getViewType lets CategoryAdapter pick a bind path without casting. Each subclass returns the
	 * view type it was created for.
	 */
	private abstract class CategoryBaseViewHolder extends RecyclerView.ViewHolder {
		public CategoryBaseViewHolder(@NonNull View itemView) {
			super(itemView);
		}

		public abstract int getViewType();
	}
}
