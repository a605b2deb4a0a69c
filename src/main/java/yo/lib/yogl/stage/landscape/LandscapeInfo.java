/*
 * Holds one landscape's id, manifest, file path, class and persistent flags. Each setter returns
 * early when the value is unchanged and otherwise marks a pending LandscapeInfoDelta. apply() then
 * hands that delta to the LandscapeInfoCollection singleton and dispatches it on onChange, so
 * several setter calls are batched into one event. The static helpers classify ids by prefix and
 * map local ids to file paths.
 */
package yo.lib.yogl.stage.landscape;

import android.content.res.Configuration;

import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import java.io.File;

/**
 * Description of one landscape: its id, manifest, where its files are and the per-landscape state
 * kept between runs. Setters collect a delta; apply() dispatches it on onChange and hands it to
 * LandscapeInfoCollection, whose apply() dispatches all collected deltas.
 * Ids: native landscapes "com.yowindow.*", remote ones "http(s)://...", local files "file://...".
 */
public class LandscapeInfo {
	public static final String NATIVE_PREFIX = "com.yowindow.";
	public static final String LOCAL_PREFIX = "file://";

	/**
	 * Receives a ValueEvent "change" whose value is the LandscapeInfoDelta taken by apply().
	 */
	public Signal onChange = new Signal();

	private String myId;
	private LandscapeManifest myManifest;
	private String myLocalPath;
	/**
	 * Set without a delta, so changing it raises no change event.
	 */
	private Class<? extends Landscape> myLandscapeClass;
	private boolean myIsNew = false;
	private boolean myIsNotified = false;
	private boolean myIsReloadPending = false;
	private long myTimestamp = 0;
	private long myFilesExpirationGmt = 0;
	private long myServerVersionCheckTimestamp = 0;
	private OrientationInfo myPortraitInfo = new OrientationInfo();
	private OrientationInfo myLandscapeInfo = new OrientationInfo();
	/**
	 * Changes pending since the last apply(); null when nothing changed.
	 */
	private LandscapeInfoDelta myDelta;

	public LandscapeInfo(String id) {
		myId = id;
	}

	public static String buildLocalLandscapeId(File file) {
		return LOCAL_PREFIX + file.getAbsolutePath();
	}

	public static boolean isNative(String id) {
		return id != null && id.startsWith(NATIVE_PREFIX);
	}

	public static boolean isLocal(String id) {
		return id != null && id.startsWith(LOCAL_PREFIX);
	}

	public static boolean isRemote(String id) {
		// Null-safe like isNative and isLocal; both schemes count as remote.
		return id != null && (id.startsWith("http://") || id.startsWith("https://"));
	}

	/**
	 * The same remote landscape may come as http or https; both give the http form.
	 */
	public static String normalizeId(String id) {
		if (id == null) return null;
		if (id.startsWith("https://")) return "http://" + id.substring("https://".length());
		return id;
	}

	public static String resolveUserFilePath(String id) {
		// Also throws for null, since isLocal rejects null.
		if (!isLocal(id)) throw new IllegalArgumentException("not a local landscape id, id=" + id);
		return id.substring(LOCAL_PREFIX.length());
	}

	public synchronized void apply() {
		// Nothing changed since the last apply, so no event is sent.
		if (myDelta == null) return;
		LandscapeInfoDelta delta = myDelta;
		// The delta is taken and cleared before dispatch, so setters called by listeners start a
		// fresh delta.
		myDelta = null;
		// The collection gets the delta first and sends it later from its own apply().
		LandscapeInfoCollection.geti().collectDelta(myId, delta);
		onChange.dispatch(new ValueEvent("change", delta));
	}

	private LandscapeInfoDelta requestDelta() {
		if (myDelta == null) myDelta = new LandscapeInfoDelta();
		// Every change sets the same flag, so the delta does not tell which field changed.
		myDelta.all = true;
		return myDelta;
	}

	public String getId() {
		return myId;
	}

	public Class<? extends Landscape> getLandscapeClass() {
		return myLandscapeClass;
	}

	public void setLandscapeClass(Class<? extends Landscape> value) {
		myLandscapeClass = value;
	}

	public boolean hasManifest() {
		return myManifest != null;
	}

	public LandscapeManifest getManifest() {
		return myManifest;
	}

	public void setManifest(LandscapeManifest value) {
		// Compared by reference: an equal but distinct manifest still counts as a change.
		if (myManifest == value) return;
		myManifest = value;
		requestDelta();
	}

	/**
	 * Where the landscape's files are; a local landscape read from its file (e.g. in the
	 * organizer's lists) is found at the file its id names.
	 */
	public String getLocalPath() {
		return getResolvedLocalPath();
	}

	public void setLocalPath(String value) {
		// Null-safe equality, so setting null twice records only one change.
		if (value == null ? myLocalPath == null : value.equals(myLocalPath)) return;
		myLocalPath = value;
		requestDelta();
	}

	/**
	 * The local path, or for a local landscape with no path set, the file its id names.
	 */
	public String getResolvedLocalPath() {
		// An explicit path wins, even for a local id.
		if (myLocalPath != null) return myLocalPath;
		if (isLocal(myId)) return resolveUserFilePath(myId);
		return null;
	}

	/**
	 * Only landscapes the user made (local files) can be edited again.
	 */
	public boolean isEditable() {
		return isLocal(myId);
	}

	public boolean isNew() {
		return myIsNew;
	}

	public void setNew(boolean value) {
		if (myIsNew == value) return;
		myIsNew = value;
		requestDelta();
	}

	public boolean isNotified() {
		return myIsNotified;
	}

	public void setNotified(boolean value) {
		if (myIsNotified == value) return;
		myIsNotified = value;
		requestDelta();
	}

	public boolean isReloadPending() {
		return myIsReloadPending;
	}

	public void setReloadPending(boolean value) {
		if (myIsReloadPending == value) return;
		myIsReloadPending = value;
		requestDelta();
	}

	public long getTimestamp() {
		return myTimestamp;
	}

	public void setTimestamp(long value) {
		if (myTimestamp == value) return;
		myTimestamp = value;
		requestDelta();
	}

	public long getFilesExpirationGmt() {
		return myFilesExpirationGmt;
	}

	public void setFilesExpirationGmt(long value) {
		if (myFilesExpirationGmt == value) return;
		myFilesExpirationGmt = value;
		requestDelta();
	}

	public long getServerVersionCheckTimestamp() {
		return myServerVersionCheckTimestamp;
	}

	public void setServerVersionCheckTimestamp(long value) {
		if (myServerVersionCheckTimestamp == value) return;
		myServerVersionCheckTimestamp = value;
		requestDelta();
	}

	/**
	 * @param orientation Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	 */
	public OrientationInfo getOrientationInfo(int orientation) {
		// Any other orientation value, such as undefined, throws.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) return myPortraitInfo;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) return myLandscapeInfo;
		throw new IllegalArgumentException("orientation=" + orientation);
	}

	public void setOrientationInfo(int orientation, OrientationInfo info) {
		// Null resets to an empty info, so the getter never returns null.
		if (info == null) info = new OrientationInfo();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) myPortraitInfo = info;
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE) myLandscapeInfo = info;
		else throw new IllegalArgumentException("orientation=" + orientation);
		// Always records a change, even when the same info is passed again.
		requestDelta();
	}

	@Override
	public String toString() {
		return "id=" + myId + ", localPath=" + myLocalPath + ", manifest=" + myManifest;
	}

	/**
	 * The user's transform of the landscape for one screen orientation, null when not changed.
	 */
	public static class OrientationInfo {
		public LandscapeTransform transform;

		public OrientationInfo copy() {
			OrientationInfo result = new OrientationInfo();
			// The transform is copied through LandscapeTransform's copy constructor, so edits to
			// the copy do not touch this one. A null transform stays null.
			if (transform != null) result.transform = new LandscapeTransform(transform);
			return result;
		}
	}
}
