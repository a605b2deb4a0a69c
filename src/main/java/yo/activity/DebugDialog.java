/*
 * Builds the developer list dialog and the server-address prompt on the main thread, and dismisses
 * them there. The constructor takes the fragment from the manager's app controller only when it is
 * a MainFragment, and the GL thread controller from the same app. show and dispose can be called
 * from any thread because both post to mainThreadController. Taps on list entries go to
 * DebugMenuItemClickListener, and the OK button of the server prompt goes to RenameClickListener,
 * which hands the text to onTextEntered.
 */
package yo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.MainAppController;
import app.runtime.App;
import app.thread.ThreadController;
import app.ui.location.ForecastControlManager;
import app.valdero.util.FileUtils;
import yo.app.R;
import yo.host.storage.DebugPrefs;
import yo.host.widget.EntryArrayAdapter;
import yo.host.widget.EntryArrayAdapter.Entry;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.server.YoServer;

/**
 * The developer menu of the main screen (server address, dumps, caches). It opens only while the
 * developer switch is on, and only over the main screen.
 */
public class DebugDialog {
	final MainFragment fragment;
	final ThreadController threadController;
	AlertDialog alertDialog;
	AlertDialog dialogWindow;

	public DebugDialog(ForecastControlManager manager) {
		MainAppController app = manager.getContext();
		// Any other fragment type leaves this null, and build then shows nothing.
		this.fragment = app.getFragment() instanceof MainFragment ? (MainFragment) app.getFragment() : null;
		this.threadController = app.glThread;
	}

	/**
	 * Called on the GL thread; the dialog is built and shown on the main thread.
	 */
	public void show() {
		App.getInstance().mainThreadController.post(this::build);
	}

	private void build() {
		// The debug switch is read again on every build, so turning it off between calls stops the
		// dialog from appearing.
		if (!DebugPrefs.isEnabled() || fragment == null || fragment.getActivity() == null) return;
		Context context = fragment.getActivity();
		View view = LayoutInflater.from(context).inflate(R.layout.simple_list_layout, null);
		ListView list = (ListView) view.findViewById(R.id.list);
		// Each Entry pairs a label with the key that the click listener acts on, and the list
		// shows them in this order.
		Entry[] entries = new Entry[]{new Entry("Server", "server"), new Entry("Time swipe tutorial", "timeSwipeTutorial"),
				new Entry("Dump sprite tree", "dumpSpriteTree"), new Entry("Dump memory", "dumpMemory"),
				new Entry("Dump options", "dumpOptions"), new Entry("GC", "gc"),
				new Entry("Clean landscape cache", "cleanLandscapeCache")};
		list.setAdapter(new EntryArrayAdapter(context, R.layout.dummy_list_item, R.id.dummy_list_item, entries));
		list.setOnItemClickListener(new DebugMenuItemClickListener(this, list));
		// The AlertDialog is kept so dismiss can close it later.
		alertDialog = new AlertDialog.Builder(context).setView(view).create();
		alertDialog.show();
	}

	/**
	 * Asks for the server address; the answer goes to {@link #onTextEntered}.
	 */
	public void showServerDialog() {
		Context context = fragment.getActivity();
		EditText input = new EditText(context);
		// The prompt starts with the current server script URL, so OK without any edit keeps it.
		input.setText(YoServer.geti().getServerScriptUrl());
		dialogWindow = new AlertDialog.Builder(context)
				.setTitle("Server")
				.setView(input)
				.setPositiveButton("OK", new RenameClickListener(this, input))
				.create();
		dialogWindow.show();
	}

	/**
	 * The server address typed in; empty means the built-in one.
	 */
	public void onTextEntered(String text) {
		// Surrounding whitespace is trimmed, so input of only spaces counts as empty.
		String url = text.trim();
		// Empty input clears the stored URL, while the running YoServer keeps its current address
		// because setServerUrl is called only for non-empty input.
		DebugPrefs.setServerUrl(url.isEmpty() ? null : url);
		if (!url.isEmpty()) {
			YoServer.geti().setServerUrl(url);
		}
	}

	/**
	 * Deletes the downloaded landscapes (the folder their files are downloaded to); they load
	 * again when shown.
	 */
	public void cleanLandscapeCache() {
		// The whole "landscape" folder resolved by LandscapeServer is deleted recursively.
		FileUtils.deleteRecursively(LandscapeServer.resolveFile("landscape"));
	}

	public void dispose() {
		// Dismissal is posted to the main thread, where the dialogs were created.
		App.getInstance().mainThreadController.post(this::dismiss);
	}

	private void dismiss() {
		if (alertDialog != null) alertDialog.dismiss();
		if (dialogWindow != null) dialogWindow.dismiss();
		// Both references are cleared, so a second dispose does nothing.
		alertDialog = null;
		dialogWindow = null;
	}
}
