/*
 * Downloads JSON through a NetworkLoader as a Task2. Start creates a loader or reuses one already
 * set, attaches the progress, I/O error and completion listeners, and loads the URL. The listeners
 * store the parsed value in myJson and finish through errorFinish or doJsonComplete. doFinish
 * detaches them and drops the loader, so a retry builds a new one. Object responses are also
 * checked for a failure result or an error member.
 */
package app.json;

import app.httploader.NetworkLoader;
import app.locale.RsLocale;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.EventListener;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDownloadTask extends Task2 {

	public final static String SERVER_SIDE_ERROR_NAME = "ServerSideError";
	public final static String DOWNLOAD_ERROR_NAME = "DownloadError";

	/**
	 * Holds either a JSONObject or a JSONArray. getJson and getJsonArray cast it, so the caller
	 * must ask for the kind that was actually parsed.
	 */
	protected Object myJson;
	protected NetworkLoader myLoader;
	protected String myUrl;

	String myDebugText;

	/**
	 * Passed as canUseCache on start; a retry uses its own flag instead.
	 */
	public boolean manual;

	public JsonDownloadTask(final String url) {
		super();
		this.myUrl = url;
		this.setName("JsonDownloadTask, url=" + url);
	}

	private EventListener onProgressEventListener = new ProgressListener(this);
	private EventListener onIOEventListener = new IoErrorListener(this);
	private EventListener onCompleteEventListener = new CompleteListener(this);

	private void addListeners() {
		this.myLoader.addEventListener("onLoaderProgress", this.onProgressEventListener);
		this.myLoader.addEventListener("onLoaderIOError", this.onIOEventListener);
		this.myLoader.addEventListener("onLoaderComplete", this.onCompleteEventListener);
	}

	private void load(final boolean canUseCache) {
		// When a loader was supplied through setLoader, only the listeners are attached and no new
		// load is issued.
		final boolean existingLoader = this.myLoader != null;

		if (!existingLoader) {
			if (this.myUrl == null) {
				AppLog.error("XmlDownloadTask.doStart(), myUrlRequest missing");
			}

			this.myLoader = new NetworkLoader();
			this.myLoader.setUrl("JsonDownloadTask.name=" + this.myName);
			// The loader's name field receives a label built from the task name, while the URL is
			// passed to load; the construction stack goes with the request to the downloads monitor.
			this.myLoader.setError(this.constructionStack);
			this.myLoader.setUseCache(canUseCache);
		}

		this.addListeners();

		if (!existingLoader) {
			this.myLoader.load(this.myUrl);
		}
	}

	private void removeListeners() {
		this.myLoader.removeEventListener("onLoaderProgress", this.onProgressEventListener);
		this.myLoader.removeEventListener("onLoaderIOError", this.onIOEventListener);
		this.myLoader.removeEventListener("onLoaderComplete", this.onCompleteEventListener);
	}

	public String debugGetData() {
		return this.myDebugText;
	}

	@Override
	protected void doCancel() {
		// Cancelling before start, or after doFinish cleared the loader, only logs a warning with
		// the task state.
		if (this.myLoader == null) {
			AppLog.warn("myLoader is null, started=" + this.isStarted() + ", error=" + this.getError() + ", cancelled="
				    + this.isCancelled() + ", running=" + this.isRunning() + ", finished=" + this.isFinished());

			return;
		}

		this.myLoader.release();

	}

	@Override
	protected void doFinish(final TaskEvent event) {
		this.removeListeners();
		this.myLoader = null;
	}

	/**
	 * Default handling of a parsed response just finishes the task successfully. It is protected
	 * so subclasses can replace it.
	 */
	protected void doJsonComplete(final Object json) {
		this.done();
	}

	@Override
	protected void doRetry(final boolean canUseCache) {
		if (this.myUrl == null) {
			AppLog.error("XmlDownloadTask.retry(), URLRequest missing, the task will be cancelled");
			this.cancel();

			return;
		}

		// Clearing the loader makes load create a fresh one and send a new request.
		this.myLoader = null;

		this.load(canUseCache);
	}

	@Override
	protected void doStart() {
		this.load(this.manual);
	}

	public LoaderError findServerSideError(final JSONObject json) {
		if (json == null) {
			throw new RuntimeException("json is null, url=" + this.myUrl);
		}

		// A result of "failure" takes precedence over an error member; its details hold the whole
		// response as text.
		if (json.has("result")) {
			final String result = JsonUtil.getStringOrDefault(json, "result", null);

			if ("failure".equals(result)) {
				final String info = RsLocale.translate("Update error");
				final LoaderError error = new LoaderError("error", info);
				error.setDetails(JsonUtil.toText(json));

				return error;
			}
		}

		if (json.has("error")) {
			JSONObject errorJson = null;

			try {
				errorJson = json.getJSONObject("error");
			} catch (final JSONException e) {
				AppLog.logException(e);
			}

			String message = JsonUtil.getString(errorJson, "$t");

			// Error text longer than 2000 characters is cut to 2000 before it becomes the details.
			if ((message != null) && (message.length() > 2000)) {
				AppLog.error("Too many characters in the error text");
				message = message.substring(0, 2000);
				JsonUtil.putString(errorJson, "text", message);
			}

			final String info = RsLocale.translate("Update error");
			final LoaderError error = new LoaderError("error", info);
			error.setDetails(message);

			return error;
		}

		// Null means no server-side error, so the caller goes on to doJsonComplete.
		return null;
	}

	public JSONObject getJson() {
		return (JSONObject) this.myJson;
	}

	public JSONArray getJsonArray() {
		return (JSONArray) this.myJson;
	}

	public Object getJsonObject() {
		return this.myJson;
	}

	public String getUrl() {
		return this.myUrl;
	}

	public void setLoader(final NetworkLoader loader) {
		this.myLoader = loader;
	}
}
