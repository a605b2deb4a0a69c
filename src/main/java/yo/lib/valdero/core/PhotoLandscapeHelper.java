/*
 * Turns picker, camera and share results into landscape descriptions, then decodes their photos
 * into bitmaps that fit the screen and the free heap, and resolves where landscape archives and
 * thumbnails live on disk. A camera flow starts with createCameraChooserIntent, which stores
 * outputUri; onActivityResult later hands that URI back, or routes a picked URI to either the
 * archive reader or a new picture landscape. loadPhotoOrLandscape then fills a PhotoData, either
 * from its source URI or from the mask and photo entries of a saved archive, and both paths go
 * through readPhoto. readPhoto picks a power-of-two sample size by probing heap allocations, using
 * outputUri-independent state: targetSize and memoryBudget set on this instance.
 */
package yo.lib.valdero.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.runtime.AppLog;
import app2.ThreadSession;
import app.display.Point2F;
import app.locale.RsLocale;
import app.runtime.App;
import app.valdero.util.EraserLog;
import rs.lib.util.ActivityUtil;
import rs.lib.util.DisplayUtils;
import rs.lib.util.GeneralUtils;

import yo.lib.valdero.core.image.InputSource;
import yo.lib.valdero.core.image.InputStreamHelper;
import yo.lib.valdero.core.image.UriInputSource;
import yo.lib.valdero.core.image.ZipInputSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.lib.yogl.stage.landscape.LandscapeManifest;

public class PhotoLandscapeHelper {

	public interface CompletionListener {
		void onComplete();
	}

	private final Context context;
	/**
	 * Multiplier in estimateBytes for the number of bitmap-sized buffers a decode is expected to
	 * need; with 7, a 1000x1000 ARGB image is estimated as 4,000,000 * 7 / 1048576 = 26 MB.
	 */
	private int memoryBudget = 7;
	/**
	 * Written by createCameraChooserIntent and read by applyOutputUri, so the chooser must be
	 * built on the same instance that later receives the activity result; it stays null otherwise.
	 */
	private Uri outputUri;
	/**
	 * When non-null and a new photo is read, its x and y replace the screen size as the
	 * destination, and a failed memory probe throws instead of downsampling further.
	 */
	private Point2F targetSize;

	public PhotoLandscapeHelper(Context context) {
		this.context = context;
	}

	/**
	 * A null result intent counts as a capture, so onActivityResult returns the stored outputUri
	 * instead of reading data from the intent.
	 */
	private boolean isCaptureAction(Intent data) {
		return data == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
	}

	/**
	 * Matches on the lowercased last path segment only; a URI without data gives false.
	 */
	private boolean hasImageExtension(Intent data) {
		Uri uri = data.getData();
		if (uri == null) {
			return false;
		}

		String path = uri.getLastPathSegment().toLowerCase();
		return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".png");

	}

	/**
	 * Only RESULT_OK with request code 100 is handled; any other pair returns a fresh result whose
	 * success flag is still false. success is set before dispatch and is cleared later only when
	 * the picked URI is null or the archive fails to load.
	 */
	public LoadResult onActivityResult(int requestCode, int resultCode, Intent data) {
		LoadResult result = new LoadResult();

		if (resultCode != Activity.RESULT_OK) {
			return result;
		}

		if (requestCode != 100) {
			return result;
		}

		result.success = true;
		if (isCaptureAction(data)) {
			applyOutputUri(result);
		} else {

			// check if data exists (file was picked)
			Uri uri = data.getData();
			if (uri == null) {
				result.success = false;
			} else {
				// determine if we get picture or landscape from intent
				if (uri.getPath().endsWith("yla")) {
					loadLandscapeFromZip(result, uri);
				} else {
					createPictureLandscape(uri, result);
				}
			}
		}
		return result;
	}

	/**
	 * A null data URI fails at once; a JPEG or PNG MIME type or an image suffix makes a picture
	 * landscape, and anything else is read as an archive.
	 */
	public LoadResult loadFromIntent(Intent packIntent) {
		LoadResult result = new LoadResult();
		Uri uri = packIntent.getData();

		if (uri == null) {
			result.success = false;
			return result;
		}

		result.success = true;

		if (isImageIntent(packIntent) || hasImageExtension(packIntent)) {
			createPictureLandscape(uri, result);
		} else {
			loadLandscapeFromZip(result, uri);
		}
		return result;
	}

	/**
	 * Decodes the photo and derives a mask of the same size in which every pixel with alpha below
	 * 255 turns red and every opaque pixel turns fully transparent.
	 */
	private void loadPngSource(PhotoData photoData) throws IOException {
		try {
			EraserLog.logInfo("PhotoLandscapeHelper", "loadDataFromPngSource: reading image ...");


			InputSource source = new UriInputSource(this.context, photoData.sourceUri);

			Bitmap photo = readPhoto(photoData, source, 0);
			photoData.resultBitmap = photo;

			EraserLog.logInfo("PhotoLandscapeHelper", "loadDataFromPngSource: generating mask and horizon level detection");

			// The copy is mutable because setPixels below needs a mutable bitmap; the two int
			// arrays add 8 bytes per pixel on top of the two bitmaps.
			Bitmap mask = photo.copy(Bitmap.Config.ARGB_8888, true);
			int transparentColor = Color.RED;
			int width = photo.getWidth();
			int height = photo.getHeight();
			int horizonLevel = -1;
			int[] pixels = new int[width * height];
			int[] maskPixels = new int[pixels.length];
			photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
			for (int i = 0; i < pixels.length; i++) {
				if (Color.alpha(pixels[i]) < 0xFF) {
					maskPixels[i] = transparentColor;
					// Integer division gives the pixel's row, and the maximum keeps the lowest
					// such row; with width 100, a transparent pixel at index 250 gives row 2.
					horizonLevel = Math.max(horizonLevel, i / photo.getWidth());
				} else {
					maskPixels[i] = Color.TRANSPARENT;
				}
			}

			// Stays -1 when the image is fully opaque, which leaves the manifest's horizon level
			// unchanged.
			if (horizonLevel >= 0) {
				photoData.landscapeInfo.getManifest().setHorizonLevel(horizonLevel);
			}

			mask.setPixels(maskPixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
			photoData.previewBitmap = mask;
		} finally {
			IoUtils.closeSilently(null);
		}

        EraserLog.logInfo("PhotoLandscapeHelper", "loadDataFromPngSource: finished");
    }

	/**
	 * Read data from source and load necessary data
	 */
	private void loadDataFromSource(PhotoData photoData) throws IOException {
		// The MIME type is only logged here; isPngSource queries it again to choose the route.
		// Non-PNG sources set only resultBitmap and leave previewBitmap as it was.
		String dataType = context.getContentResolver().getType(photoData.sourceUri);
		EraserLog.logInfo("PhotoLandscapeHelper", "loadDataFromSource: dataType=%s", dataType);

		if (isPngSource(photoData)) {
			loadPngSource(photoData);
		} else {
			InputStream is = null;
			try {
				InputSource source = new UriInputSource(this.context, photoData.sourceUri);
				Bitmap photo = readPhoto(photoData, source, 0); // load rotated bitmap
				photoData.resultBitmap = photo;
			} finally {
				IoUtils.closeSilently(is);
			}
		}
	}

	/**
	 * The MIME type is checked first; the last path segment's suffix is used only when the type
	 * does not mention png.
	 */
	private boolean isPngSource(PhotoData photoData) {
		String dataType = context.getContentResolver().getType(photoData.sourceUri);

		// chek mime type first
		if (dataType != null && dataType.toLowerCase().contains("png")) {
			return true;
		}

		// check file extension
		if (photoData.sourceUri == null) {
			return false;
		}
		String sourceUri = photoData.sourceUri.getLastPathSegment();
		if (sourceUri == null) {
			return false;
		}

		return sourceUri.toLowerCase().endsWith(".png");
	}

	/**
	 * Only image types that mention jpeg or png count; other image types go to the archive route
	 * in loadFromIntent.
	 */
	public boolean isImageIntent(Intent intent) {
		String type = intent.getType();
		return type != null && type.startsWith("image") && (type.contains("jpeg") || type.contains("png"));
	}

	/**
	 * Inner, non-static class, so results are created through a helper instance, and the helper
	 * writes the private fields directly.
	 */
	public class LoadResult {
		public Uri photoUri;
		private boolean success = false;
		private boolean ready = false;
		private boolean manifestPending = false;
		private LandscapeInfo landscape = null;

		public boolean getReady() {
			return manifestPending;
		}

		public boolean getManifestPending() {
			return success;
		}

		public LandscapeInfo getLandscape() {
			return landscape;
		}
	}

	/**
	 * Hands back the file URI from the last createCameraChooserIntent call and marks the result
	 * ready with its manifest still pending.
	 */
	private void applyOutputUri(LoadResult result) {
		result.photoUri = outputUri;
		result.ready = true;
		result.manifestPending = true;
	}

	/**
	 * Adds the media store orientation to the given angle and wraps at 360; 90 plus a stored 270
	 * gives 0.
	 */
	private int computeRotation(PhotoData photoData, int rotation) {
		rotation += readOrientation(photoData.sourceUri);
		rotation %= 360;
		return rotation;
	}

	/**
	 * Allocates testing buffer of given length.
	 */
	private void testMemoryAllocation(long length) {
		byte[] buffer = new byte[(int) length];
		EraserLog.logInfo("PhotoLandscapeHelper", "testMemoryAllocation: testing OK.");

		Runtime.getRuntime().gc();
	}

	/**
	 * The picture landscape has no id and leaves manifestPending set, unlike a successful archive
	 * load, which clears it.
	 */
	private void createPictureLandscape(Uri uri, LoadResult result) {
		LandscapeInfo info = new LandscapeInfo(null);
		LandscapeManifest manifest = new LandscapeManifest();
		manifest.setType("picture");
		manifest.setOutlineBlurRequired(true);
		info.setManifest(manifest);

		result.manifestPending = true;
		result.landscape = info;
		result.photoUri = uri;
	}


	/**
	 * Tries the bare name, then name_2, name_3 and so on; if sky.yla exists the result is "sky_2".
	 * The returned name has no extension.
	 */
	public String findFreeLandscapeName(String name, int targetPool) {

		File landscapeFile = new File(getStorageDirectory(targetPool), name + ".yla");

		String tempName = name;
		int i = 1;

		while (landscapeFile.exists()) {
			i++;
			tempName = name + "_" + i;
			landscapeFile = new File(getStorageDirectory(targetPool), tempName + ".yla");
		}

		return tempName;
	}


	public void setMemoryBudget(int memoryBudget) {
		this.memoryBudget = memoryBudget;
	}

	public String getThumbnailDirectory() {
		return getStorageDirectory(3);
	}


	/**
	 * Returns the TITLE column of the first row, or defaultTitle when the query fails, the cursor
	 * is empty or the column is absent; the cursor is closed on every path that opens one.
	 */
	public static String queryTitle(Context context, Uri uri, String defaultTitle) {

		Cursor c = queryContentResolver(context, uri);
		if (c != null) {
			String name = defaultTitle;
			if (c.moveToFirst()) {
				if (c.getColumnIndex(MediaStore.Images.Media.TITLE) >= 0) {
					name = c.getString(c.getColumnIndex(MediaStore.Images.Media.TITLE));
				}
			}
			c.close();
			return name;
		}
		return defaultTitle;
	}

    /**
     * Builds the path only; the file is not checked or created.
     */
    @NonNull
    public File getLandscapeFileByName(String landscapeName, int targetPool) {
        String name = landscapeName + ".yla";
        return new File(getStorageDirectory(targetPool) + File.separator + name);
    }

	/**
	 * Streams archive entries until the first one whose name ends in "ywlj" and reads the manifest
	 * from it. The URI string serves as the landscape id, so a landscape already in the shared
	 * LandscapeInfoCollection is reused without parsing again.
	 */
	public void loadLandscapeFromZip(LoadResult result, Uri photoUri) {

		InputStream is = null;
		ZipInputStream zipIs = null;
		try {
			is = InputStreamHelper.openInputStream(context, photoUri);

			// A null stream leaves the result exactly as the caller set it.
			if (is != null) {
				zipIs = new ZipInputStream(is);
				ZipEntry zipEntry = zipIs.getNextEntry();

				while (zipEntry != null) {
					if (zipEntry.getName().endsWith("ywlj")) {
						String id = photoUri.toString();
						result.landscape = LandscapeInfoCollection.geti().get(id);

						if (result.landscape == null) {
							result.landscape = new LandscapeInfo(id);
							// zipIs is positioned at the start of the matching entry, so loadJson
							// sees only that entry's bytes.
							LandscapeManifest manifest = LandscapeManifest.loadJson(id, zipIs);
							result.landscape.setManifest(manifest);
							LandscapeInfoCollection.geti().put(result.landscape);
						}

						break;
					}
					zipIs.closeEntry();
					zipEntry = zipIs.getNextEntry();
				}

				GeneralUtils.assertTrue(result.landscape != null && result.landscape.hasManifest(), "Landscape manifest NOT loaded");
				if (result.landscape != null && !result.landscape.hasManifest()) {
					AppLog.warn("Landscape manifest NOT loaded");
				}

				// if everything is ok then stop pending loader
				if (result.landscape != null && result.landscape.hasManifest()) {
					result.manifestPending = false;
				} else {
					result.success = false;
				}
			}
		} catch (Exception e) {
			// Any exception while opening or parsing is logged and turns into success = false
			// rather than propagating.
			AppLog.logException(e);
			result.success = false;
		} finally {
			IoUtils.closeSilently(zipIs);
			IoUtils.closeSilently(is);
		}
	}


	/**
	 * Without a source URI, the photo comes from the saved archive at the landscape's local path:
	 * mask.png fills previewBitmap first, then photo.jpg goes through readPhoto. The order is
	 * required because readPhoto, when editing, sizes its output from the mask.
	 */
	public PhotoData loadPhotoOrLandscape(PhotoData photoData) throws IOException {

		EraserLog.logInfo("PhotoLandscapeHelper", "loadPhotoOrLandscape: photoData=%s", photoData);


		if (photoData.sourceUri == null) {
			InputStream is = null; // InputStream for source image
			ZipFile f = null;
			try {

				String path = photoData.landscapeInfo.getLocalPath();
				GeneralUtils.assertNotNull(path, "localPath NULL!");

				// isEmpty covers both null and "", so a missing path is reported to analytics and
				// then thrown as an IOException.
				if (TextUtils.isEmpty(path)) {

					StringBuilder sb = new StringBuilder();
					if (photoData.landscapeInfo != null) {
						sb.append("id=").append(photoData.landscapeInfo.getId()).append(",");
						sb.append("path=").append(photoData.landscapeInfo.getLocalPath()).append(",");
						sb.append("url=").append(photoData.landscapeInfo.getId()).append(",");
						sb.append("hasManifest=").append(photoData.landscapeInfo.hasManifest());

					}
                    AppLog.logAnalyticsAssert("editUserLandscape", sb.toString());

					throw new IOException("loadPhotoOrLandscape: can NOT find landscape local path");
				}

				f = new ZipFile(path);

				String resultZipEntryName = "photo.jpg";
				{
					// A mask already present is kept and only photo.jpg is decoded.
					if (photoData.previewBitmap == null) {
						EraserLog.logInfo("PhotoLandscapeHelper", "loadPhotoOrLandscape: reading mask ...");

						String zipEntryName = "mask.png";
						ZipEntry zipEntry = f.getEntry(zipEntryName);
						if (zipEntry == null) {
							throw new IOException(String.format("loadPhotoOrLandscape: problem getting zip entry %s", zipEntryName));
						}
						photoData.previewBitmap = decodeZipEntry(zipEntry, f);

						EraserLog.logInfo("PhotoLandscapeHelper", "loadPhotoOrLandscape: loaded mask %d x %d", photoData.previewBitmap.getWidth(), photoData.previewBitmap.getHeight());
					}
				}

				{
					ZipEntry zipEntry = f.getEntry(resultZipEntryName);
					if (zipEntry == null) {
						throw new IOException(String.format("loadPhotoOrLandscape: problem getting zip entry %s", resultZipEntryName));
					}

					is = f.getInputStream(zipEntry);

					// readPhoto reads through this source, which can reopen the entry when a
					// stream reset fails.
					InputSource source = new ZipInputSource(zipEntry, f);
					photoData.resultBitmap = readPhoto(photoData, source, 0);
				}
			} catch (Throwable e) {
				// a failed load releases the mask as well
				if (photoData.previewBitmap != null) {
					photoData.previewBitmap.recycle();
					photoData.previewBitmap = null;
				}
				throw e;
			} finally {
				IoUtils.closeSilently(is);
				IoUtils.closeSilently(f);
			}

		} else {
			loadDataFromSource(photoData);
		}

		return photoData;
	}

	@NonNull
    private Bitmap decodeZipEntry(@NonNull ZipEntry zipEntry, @NonNull ZipFile f) throws IOException {
        Bitmap bitmap;
        InputStream is = null; // InputStream for source image
        try {
            is = f.getInputStream(zipEntry);
            bitmap = BitmapFactory.decodeStream(is);

            if (bitmap == null) {
                throw new IOException("Problem decoding stream for " + zipEntry.getName());
            }
        } finally {
            if (is != null) {
                IoUtils.closeSilently(is);
            }
        }
        return bitmap;
    }

	/**
	 * Sets size, compressed size and CRC of the entry from the data of the provider.
	 */
	public void configurePhotoBlobZipEntry(InputSource provider, ZipEntry entry) throws IOException {
		EraserLog.logInfo("PhotoLandscapeHelper", "configurePhotoBlobZipEntry");

		// step 1 : read entry data and calculate size and CRC
		CRC32 crc = new CRC32();
		int BUFFER = 8192;
		byte[] buffer = new byte[BUFFER];
		long entrySize = 0L;
		InputStream is = null;
		try {
			is = provider.open();
			if (is == null) {
				throw new IOException("configurePhotoBlobZipEntry: problem opennig stream");
			}

			int readBytes;
			while ((readBytes = is.read(buffer)) != -1) {
				entrySize += readBytes;
				crc.update(buffer, 0, readBytes);
			}
		} finally {
			IoUtils.closeSilently(is);
		}

		// step 2 : set entry properties
		entry.setSize(entrySize);
		entry.setCompressedSize(entrySize);
		entry.setCrc(crc.getValue());
	}

	/**
	 * Copies the data of the provider to the stream.
	 */
	public void writePhotoBlob(OutputStream zos, InputSource provider) throws IOException {

		EraserLog.logInfo("PhotoLandscapeHelper", "writePhotoBlob");
		// step 3 : write entry data
		int BUFFER = 8192;
		byte[] buffer = new byte[BUFFER];
		InputStream is = null;
		try {
			is = provider.open();
			if (is == null) {
				throw new IOException("writePhotoBlob: problem openning stream");
			}

			int readBytes;
			int writtenBytes = 0;
			while ((readBytes = is.read(buffer)) != -1) {
				zos.write(buffer, 0, readBytes);
				writtenBytes += readBytes;
			}
			EraserLog.logInfo("PhotoLandscapeHelper", "writePhotoBlob: %d bytes written", writtenBytes);
		} finally {
			IoUtils.closeSilently(is);
		}
	}

	/**
	 * Decodes in two passes over one stream: a bounds-only pass, then a sampled decode, with the
	 * stream reset or reopened in between. The sample size starts from the ratio of photo size to
	 * destination size and is then doubled until a heap probe succeeds, up to 16.
	 */
	private Bitmap readPhoto(PhotoData photoData, InputSource source, int rotation) throws IOException {
		final int MAX_SIZE_SAMPLE_SIZE = 16;


		final boolean isEditingExistingPhoto = !photoData.hasSourceUri();
		final boolean useStrictTargetSize = targetSize != null;

		EraserLog.logInfo("PhotoLandscapeHelper", "readPhoto: rotation=%d, editing=%b, strictSize=%b, provider=%s, photo=%s"
				, rotation, isEditingExistingPhoto, useStrictTargetSize, source, photoData);

		int estimatedRotation = computeRotation(photoData, rotation);

		BitmapFactory.Options options = new BitmapFactory.Options();

		InputStream is = source.open();

		// Both decode passes and the EXIF read need to rewind, so a stream without mark support is
		// wrapped in a buffered one.
		if (!is.markSupported()) {
			is = new BufferedInputStream(is);
		}

		// The read limit comes from available(), which can be smaller than the stream; if reading
		// goes past it, resetStream reopens the source instead.
		is.mark(is.available());

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		// BitmapFactory reports -1 for width and height when it cannot parse the header.
		if (options.outWidth < 0 || options.outHeight < 0) {
			throw new IOException("Can't decoding image");
		}

		int screenWidth;
		int screenHeight;

		int[] screenSize = DisplayUtils.getScreenSizePx(context);
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];

		// When editing, the mask's size is the destination, so previewBitmap must already be
		// loaded; otherwise the screen size is used, or targetSize when it is set.
		if (isEditingExistingPhoto) {
			screenWidth = photoData.previewBitmap.getWidth();
			screenHeight = photoData.previewBitmap.getHeight();
		} else if (useStrictTargetSize) {
			screenWidth = (int) targetSize.x;
			screenHeight = (int) targetSize.y;
		}

		EraserLog.logInfo("PhotoLandscapeHelper", "readPhoto: destination width=%d, height=%d", screenWidth, screenHeight);

		int photoWidth = options.outWidth;
		int photoHeight = options.outHeight;

		EraserLog.logInfo("PhotoLandscapeHelper", "readPhoto: raw image width=%d, height=%d ", photoWidth, photoHeight);

		// The raw width and height; they are swapped below when the image is turned by 90 or 270
		// degrees.
		photoData.width = options.outWidth;
		photoData.height = options.outHeight;

		is = resetStream(is, source);

		// read photo rotation
		if (estimatedRotation == 0) {
			boolean photoIsHTTPS = photoData.sourceUri != null && (photoData.sourceUri.getScheme().equalsIgnoreCase("http") || photoData.sourceUri.getScheme().equalsIgnoreCase("https"));
			if (!photoIsHTTPS) {
				estimatedRotation = ExifUtils.getRotation(is);
			}
		}
		//if photo rotated to +-90 degree then width and height should be swapped
		if (estimatedRotation % 180 != 0) {
			int temp = photoData.width;
			photoData.width = photoData.height;
			photoData.height = temp;
		}

		// New photo: longer side over shorter screen side, so 4000x3000 on a 1080x1920 screen
		// gives floor(3.7) = 3, rounded down to 2. Editing: photo width over mask width, so 4000
		// over 1000 gives 4.
		int minSize = screenWidth;
		float maxSize;

		if (isEditingExistingPhoto) {
			maxSize = photoData.width;
		} else {
			maxSize = Math.max(photoData.width, photoData.height);
			minSize = Math.min(screenWidth, screenHeight);
		}

		int sampleSize = (int) Math.round(Math.floor(maxSize / minSize));
		sampleSize = powerOfTwoSampleSize(sampleSize, false);

		while (sampleSize <= MAX_SIZE_SAMPLE_SIZE) {
			EraserLog.logInfo("PhotoLandscapeHelper", "readPhoto: sample size %d", sampleSize);
			// Estimate in MB plus a 20% margin rounded up; at sample 2, a 4000x3000 photo becomes
			// 2000x1500, 84,000,000 / 1048576 = 80 MB, plus 16 gives 96 MB. The available figure
			// is only logged.
			int requiredMem = estimateBytes(photoData.width / sampleSize, photoData.height / sampleSize);
			requiredMem += (int) Math.round(Math.ceil(requiredMem * 0.2f));
			long availableMem = Math.round(ActivityUtil.getAvailableMemoryMb());

			EraserLog.logInfo("PhotoLandscapeHelper", "readPhoto: testing memory capability. Required %d Mb, available %d Mb", requiredMem, availableMem);

			try {
				testMemoryAllocation(requiredMem * 1024L * 1024L);
				break;
			} catch (OutOfMemoryError e) {
				EraserLog.logInfo("PhotoLandscapeHelper", "testMemoryAllocation: testing FAILED");

				if (!isEditingExistingPhoto) {
					// reduce size and retry

					if (useStrictTargetSize) {
						EraserLog.logWarning("PhotoLandscapeHelper", "readPhoto: not enough memory for strict size photo and all needed buffers");
						throw new PhotoIoException("Not enough memory");
					}

					// 2 becomes 4, 8, 16 and then 32, which ends the loop and throws below.
					sampleSize *= 2;
				} else {
					// keep the sample size and turn off the edit modes that need too many buffers
					photoData.setValid(false);
					long baseSize = (photoData.width / sampleSize * (photoData.height / sampleSize) * 4 / 1024 / 1024);
					photoData.setReady(hasMemoryFor(baseSize * 3));
					photoData.setEnabled(hasMemoryFor(baseSize * 2 + 4));

					EraserLog.logWarning("PhotoLandscapeHelper", "readPhoto: disabling mask edit, cropEdit=%b, horizonEdit=%b", photoData.isEnabled(), photoData.isReady());
					break;
				}
			}
		}

		// Reached only after the doubling path passes 16, as the editing path keeps its size.
		if (sampleSize > MAX_SIZE_SAMPLE_SIZE) {
			EraserLog.logWarning("PhotoLandscapeHelper", "readPhoto: max sample size reached!!!");
			throw new PhotoIoException("Not enough memory");
		}

		Bitmap bitmap = null;

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = sampleSize;
		// Stored so callers can map sampled pixels back to the full-size width and height recorded
		// above.
		photoData.sampleSize = options2.inSampleSize;
		try {
			is = resetStream(is, source);
			bitmap = BitmapFactory.decodeStream(is, null, options2);
			if (bitmap == null) {
				throw new IOException("Can't load photo");
			}

			// The matrix rotation yields a new bitmap whose size is swapped for 90 and 270
			// degrees; the unrotated one is freed right after.
			if (estimatedRotation != 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(estimatedRotation);
				Bitmap oldBitmap = bitmap;
				bitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, false);

				oldBitmap.recycle();
			}

		} catch (OutOfMemoryError e) {
			// When rotation runs out of memory, the decoded bitmap is released before the error is
			// rethrown.
			if (bitmap != null) {
				bitmap.recycle();
				throw e;
			}
		} finally {
			IoUtils.closeSilently(is);
		}

		EraserLog.logInfo("PhotoLandscapeHelper", "readPhoto: result width=%d, height=%d rotate=%d, sampleSize=%d", bitmap.getWidth(), bitmap.getHeight(), estimatedRotation, photoData.sampleSize);

		return bitmap;
	}

	/**
	 * Compares a size in MB plus a 20% margin rounded up against available memory; 10 MB needs 12
	 * MB free.
	 */
	private boolean hasMemoryFor(long baseSize) {
		long requiredMem = baseSize;
		requiredMem += Math.round(Math.ceil(requiredMem * 0.2f));
		long availableMem = Math.round(ActivityUtil.getAvailableMemoryMb());

		return availableMem >= requiredMem;

	}


	/**
	 * Rewinds to the mark; if the mark is no longer valid, the old stream is closed and a new one
	 * opened from the start. The new stream has no mark, so a later reset on it reopens again, and
	 * callers must use the returned reference.
	 */
	public static InputStream resetStream(InputStream is, InputSource provider) throws IOException {
		try {
			is.reset();
		} catch (IOException e) {
			EraserLog.logInfo("PhotoLandscapeHelper", "resetStream: reset error %s. Reopening stream.", e);
			IoUtils.closeSilently(is);
			is = provider.open();
		}
		return is;
	}

	/**
	 * Integer MB, rounded down: 2000x1500 with budget 7 gives 80.
	 */
	private int estimateBytes(int width, int height) {
		return width * height * 4 * memoryBudget / 1024 / 1024;
	}

	/**
	 * Returns the ORIENTATION column of the first row in degrees, or 0 for a null URI, a failed
	 * query, an empty cursor or a missing column.
	 */
	public int readOrientation(@Nullable Uri contentUri) {
		int orientation = 0;
		if (contentUri == null) {
			return 0;
		}
		Cursor cursor = queryContentResolver(context, contentUri);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int col = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
				if (col != -1) {
					orientation = cursor.getInt(col);
				}
			}
			cursor.close();
		}
		return orientation;
	}

	/**
	 * Wrap ContentResolver.query and returns null if SecurityException happens
	 */
	public static Cursor queryContentResolver(@NonNull Context context, @NonNull Uri uri) {
		try {
			return context.getContentResolver().query(uri, null, null, null, null);
		} catch (SecurityException e) {

		}
		return null;
	}

	/**
	 * Rounds the value to a power of two: up when minimal is set, otherwise down.
	 * Returns 1 for values that are not positive.
	 */
	public static int powerOfTwoSampleSize(int value, boolean minimal) {
		int sampleSize = 1;
		if (value <= 0) {
			return sampleSize;
		}
		double log2 = Math.log(value) / Math.log(2D);
		log2 = minimal ? (Math.ceil(log2)) : (Math.floor(log2));
		sampleSize = (int) (Math.pow(2D, log2));
		return sampleSize;
	}

	/**
	 * Creates the camera folder and a random .jpg name, and stores the file URI in outputUri
	 * before building intents so a later capture result can return it. Each activity that handles
	 * capture gets an explicit copy of the capture intent carrying that URI as EXTRA_OUTPUT; the
	 * gallery pick intent is the chooser's main target and the camera intents are added as initial
	 * choices. Each call replaces outputUri.
	 */
	public Intent createCameraChooserIntent() throws Exception {
		String path = Environment.getExternalStorageDirectory() + File.separator + ThreadSession.appName + "/camera" + File.separator;
		File folder = new File(path);
		folder.mkdirs();

		String name = UUID.randomUUID().toString() + ".jpg";
		File fullFilePath = new File(folder, name);

		outputUri = Uri.fromFile(fullFilePath);

		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final PackageManager packageManager = context.getPackageManager();
		// A null package manager aborts before any intent is built, with outputUri already
		// replaced.
		if (packageManager == null) {
			throw new Exception("Can't find package manager");
		}

		List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			ActivityInfo activityInfo = res.activityInfo;
			if (activityInfo == null) {
				continue;
			}

			String packageName = activityInfo.packageName;
			Intent intent = new Intent(captureIntent).setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name)).setPackage(packageName).putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			cameraIntents.add(intent);

		}

		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		// Chooser of filesystem options.
		final Intent chooserIntent = Intent.createChooser(galleryIntent, RsLocale.translate("Select source"));
		// Add the camera options.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
		return chooserIntent;
	}

	public boolean hasLandscapeFile(PhotoData photoData, int targetPool) {
		// The file name comes from the manifest name, so the landscape must have a manifest.
		File file = getLandscapeFile(photoData.landscapeInfo, targetPool);
		return file != null && file.exists();
	}

	@NonNull
	public File getLandscapeFile(LandscapeInfo landscapeInfo, int targetPool) {
		String fileName = landscapeInfo.getManifest().getName();
		return getLandscapeFileByName(fileName, targetPool);
	}

	/**
	 * Pool 5 is a temp folder in the external cache, pool 4 an import folder in the external cache
	 * that falls back to the internal cache, pool 3 the internal thumbnail folder, and any other
	 * value the landscape folder on external storage. Only pool 4 falls back when the external
	 * cache is missing, and no directory is created here.
	 */
	@NonNull
	public String getStorageDirectory(int targetPool) {
		switch (targetPool) {
			case 5:
				return new File(context.getExternalCacheDir(), ".landscapes_temp").getAbsolutePath();
			case 4:
				File directory = context.getExternalCacheDir();
				if (directory == null) {
					// External storage is not mounted, use internal storage instead.
					directory = context.getCacheDir();
				}
				return new File(directory, "imported_landscapes").getAbsolutePath();

			case 3:
				return new File(context.getCacheDir().getAbsolutePath(), ".thumbnails").getAbsolutePath();

			default:
				return Environment.getExternalStorageDirectory() + File.separator + ThreadSession.landscapeDir;
		}
	}

	@NonNull
	public File getUniqueLandscapeFile(String name, int targetPool) {

		File landscapeFile = new File(getStorageDirectory(targetPool), name + ".yla");
		int i = 0;

		while (landscapeFile.exists()) {
			i++;
			landscapeFile = new File(getStorageDirectory(targetPool), name + "_" + i + ".yla");
		}
		return landscapeFile;
	}

	/**
	 * Returns a new rotated bitmap and leaves the input unrecycled; the caller owns both.
	 */
	public Bitmap rotateBitmap(Bitmap image, int rotation) {

		Matrix matrix = new Matrix();
		matrix.setRotate(rotation % 360);

		image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, false);
		return image;
	}

	/**
	 * Passing null turns strict sizing off, so readPhoto goes back to screen-based sizing and
	 * downsampling on low memory.
	 */
	public void setTargetSize(Point2F targetSize) {
		this.targetSize = targetSize;

	}

	/**
	 * The thumbnail name is the archive's file name plus a suffix: a local path ending in sky.yla
	 * maps to sky.yla.thumb_new2 in the thumbnail folder. The local path must be non-null.
	 */
	public File getThumbnailFile(LandscapeInfo landscapeInfo) {
		String path = landscapeInfo.getLocalPath();

		File zipFile = new File(path);

		return new File(getThumbnailDirectory() + File.separator + zipFile.getName() + ".thumb_new2");
	}
}
