/*
 * Holds one photo's source Uri, landscape info, pixel sizes, sample size and status flags, plus
 * preview, result and original bitmaps that writeToParcel never writes. The copy constructor and
 * copyFrom share bitmap references instead of duplicating pixels. Every constructor and copyFrom
 * end in validate, which throws, when AppLog.debugEnabled is set, if the landscape info is missing
 * or neither a source Uri nor a local path exists. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package yo.lib.valdero.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import app.runtime.AppLog;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

public class PhotoData implements Parcelable {

	public LandscapeInfo landscapeInfo;
	public Uri sourceUri;
	public transient Bitmap previewBitmap;
	public transient Bitmap resultBitmap;
	public transient Bitmap originalBitmap;
	public int sampleSize;
	public int height;
	private boolean external;
    public int width;
	/**
	 * valid, ready and enabled start true; flipped, cropped and external start false.
	 */
	private boolean valid = true;
	private boolean ready = true;
	private boolean enabled = true;
    private boolean flipped;
    public boolean cropped;

	/**
	 * Enforced only while AppLog.debugEnabled is true; otherwise any state passes. Example: a null
	 * sourceUri with landscape info whose local path is null throws, while the same object with a
	 * Uri passes.
	 */
	private void validate() {
		// do smth with critical fields... do not let unconstructed PhotoData objects to survive
		if (AppLog.debugEnabled) {
			boolean isNew = sourceUri != null;
			boolean hasLandscapeInfo = landscapeInfo != null;
            if (!hasLandscapeInfo || !(isNew || landscapeInfo.getLocalPath() != null)) {
				String error = "isNew=%b, hasLandscapeInfo=%b, localPath=%s";
				String localPath = landscapeInfo == null ? null : landscapeInfo.getLocalPath();
				error = String.format(error, isNew, hasLandscapeInfo, localPath);
				throw new RuntimeException("PhotoData instance is invalid: " + error);
			}
		}
	}

	/**
	 * Merges instead of replacing. The three status flags always come from second, but sizes only
	 * when nonzero and references only when non-null, so a zero or null in second never clears a
	 * value here. flipped, cropped and external keep their current values.
	 */
	public void copyFrom(PhotoData second) {
		ready = second.isReady();
		enabled = second.isEnabled();
		valid = second.isValid();

		if (second.sampleSize != 0)
			this.sampleSize = second.sampleSize;

		if (second.height != 0)
			this.height = second.height;

		if (second.width != 0)
			this.width = second.width;

		if (second.landscapeInfo != null)
			this.landscapeInfo = second.landscapeInfo;

		if (second.resultBitmap != null)
			this.resultBitmap = second.resultBitmap;

		if (second.previewBitmap != null)
			this.previewBitmap = second.previewBitmap;

		if (second.originalBitmap != null)
			this.originalBitmap = second.originalBitmap;

		if (second.sourceUri != null)
			this.sourceUri = second.sourceUri;

		validate();
	}

	public PhotoData(LandscapeInfo info, Uri uri) {
		this.landscapeInfo = info;
		this.sourceUri = uri;
        validate();
	}

	/**
	 * Bitmaps are shared by reference, so recycling through either object recycles them for both.
	 * ready, enabled, flipped and cropped are not copied and keep their defaults.
	 */
	public PhotoData(PhotoData another) {
		if (another == null)
			throw new IllegalArgumentException("Can't call copy constructor on null reference!");

		sampleSize = another.sampleSize;
		width = another.width;
		height = another.height;
		previewBitmap = another.previewBitmap;
		resultBitmap = another.resultBitmap;
		landscapeInfo = another.landscapeInfo;
		originalBitmap = another.originalBitmap;
        sourceUri = another.sourceUri;
		external = another.external;
		valid = another.isValid();

		validate();
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public void setReady(boolean value) {
		ready = value;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean b) {
		valid = b;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean hasSourceUri() {
		return sourceUri != null;
	}

	/**
	 * Checks whether there are no bitmaps or any of them is recycled.
	 */
	public boolean areBitmapsRecycled() {
		// originalBitmap is not considered. Example: preview null and result live gives false;
		// both null gives true.
		if (previewBitmap == null && resultBitmap == null)
			return true;

		return (previewBitmap != null && previewBitmap.isRecycled())
				|| (resultBitmap != null && resultBitmap.isRecycled());
	}

	/**
	 * Leaves originalBitmap untouched; the other two fields are nulled, so later calls skip them
	 * and areBitmapsRecycled sees them as absent.
	 */
	public void recycleBitmaps() {
		recycleResult();
		recyclePreview();
	}

	public void recyclePreview() {
		if (this.previewBitmap != null) {
			this.previewBitmap.recycle();
			this.previewBitmap = null;
		}
	}

	public void recycleResult() {
		if (this.resultBitmap != null) {
			this.resultBitmap.recycle();
			this.resultBitmap = null;
		}
	}

	@Override
	public String toString() {
		return String.format(Locale.US,
				"%s: [sourcePhotoUri=%s, orientation=%d, landscapeInfo=%s, sampleSize=%d, isNew=%b]",
				super.toString(), sourceUri, 0, landscapeInfo, sampleSize, hasSourceUri());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(ready ? 1 : 0);
		out.writeInt(enabled ? 1 : 0);
		out.writeInt(valid ? 1 : 0);
		out.writeInt(sampleSize);
		out.writeInt(width);
		out.writeInt(height);

		// landscapeInfo must be non-null here, since its local path and manifest are written
		// unconditionally.
		out.writeString(landscapeInfo.getLocalPath());
		out.writeString(landscapeInfo.getManifest().serializeToString());
		out.writeParcelable(sourceUri, 0);
        out.writeInt(flipped ? 1 : 0);
        out.writeInt(cropped ? 1 : 0);
	}

	public static final Parcelable.Creator<PhotoData> CREATOR = new PhotoDataCreator();

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public PhotoData(Parcel in) {

		ready = in.readInt() == 1;
		enabled = in.readInt() == 1;
		valid = in.readInt() == 1;
		sampleSize = in.readInt();
		width = in.readInt();
		height = in.readInt();

		String localPath = in.readString();
		String manifestString = in.readString();
		// Without a manifest string landscapeInfo stays null, which validate rejects when
		// debugging is enabled.
		if (manifestString != null) {
			landscapeInfo = new LandscapeInfo(null);
			LandscapeManifest m = new LandscapeManifest();
			m.deserialize(manifestString);
			landscapeInfo.setManifest(m);
			landscapeInfo.setLocalPath(localPath);
		}
		
		sourceUri = in.readParcelable(PhotoData.class.getClassLoader());
        flipped = in.readInt() == 1;
        cropped = in.readInt() == 1;
        
        validate();
	}

    public boolean canEdit() {
        // landscapeInfo is consulted, and must then be non-null, only when there is no source Uri.
        return hasSourceUri() || landscapeInfo.isEditable();
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
