/*
 * Builds a texture from a landscape's photo.jpg and mask.png, which are read either from a zip
 * file or from a directory. Starting the task on the GL thread spawns a worker thread. That thread
 * picks a decode sample size from the screen size, decodes the photo and the mask, and cuts the
 * masked areas out of the photo, optionally softening the cut edge. It then turns the result into
 * a pixel buffer. Each OutOfMemoryError doubles the sample size and starts the decode again, up to
 * 16. The outcome is posted back through myThreadController, and doFinish hands the buffer to the
 * texture.
 */
package yo.lib.yogl.stage.landscape.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import yo.host.AppHost;
import core.engine.TaskError;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.bitmap.BitmapUtils;
import app.bitmap.IntPixelBuffer;
import app.task.composite.TaskEvent;
import app.locale.RsLocale;
import app.display.BaseTexture;
import app.display.TexturedSprite;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import rs.lib.gl.TextureUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.DisplayUtils;
import rs.lib.util.GeneralUtils;

import yo.lib.utils.ExifUtils;
import yo.lib.utils.IoUtils;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

class PhotoTextureLoadTask extends TexturedSprite {
	private static final int BLUR_FACTOR = 2;
	public static final int MAX_SAMPLE_SIZE = 16;
	/**
	 * Source of the zip-or-directory path that loadBitmaps resolves; also used for error messages.
	 */
	private LandscapeInfo myLandscapeInfo;
	private Bitmap myMaskBitmap;
	private Bitmap myMaskBitmap8;
	private Bitmap myPictureBitmap;
	/**
	 * Only one of myZipFile and myLandscapeDir is set per load; openInputStream reads from the zip
	 * whenever myZipFile is non-null.
	 */
	private ZipFile myZipFile;
	private File myLandscapeDir;
	/**
	 * Filled on the worker thread and consumed or released in doFinish, which nulls it so each
	 * buffer is passed on only once.
	 */
	private IntPixelBuffer myPixelBuffer;
	/**
	 * Decode downsample factor, doubled after each OutOfMemoryError; doFinish also copies it into
	 * the texture's mipLevels.
	 */
	private int mySampleSize;
	/**
	 * Specify true to request to create mask alpha pixels.
	 */
	public boolean createMaskBitmap8 = false;
	private boolean myCleanAlphaForFirstPixelRow = false;

	public PhotoTextureLoadTask(BaseTexture texture, LandscapeInfo landscapeInfo) {
		super(texture);
		myLandscapeInfo = landscapeInfo;
		userCanRetryAfterError = true;
	}

	/**
	 * Each call starts a fresh worker thread, so both the first start and every retry repeat the
	 * whole decode.
	 */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadBitmaps();
			}
		}).start();
	}

	@WorkerThread
	private void loadBitmaps() {
		String landscapeLocalPath = myLandscapeInfo.getResolvedLocalPath();
		File landscapeLocalDir = new File(landscapeLocalPath);
		boolean isFile = landscapeLocalDir.isFile();
		try {
			if (isFile) {
				// Only reached when isFile() is true, so this existence check cannot fail here; a
				// missing path falls to the directory branch instead, and openInputStream then
				// returns null.
				if (!landscapeLocalDir.exists()) {
					onBitmapsThreadError(new TaskError("error", "file NOT found " + landscapeLocalPath));
					return;
				}
				myZipFile = new ZipFile(landscapeLocalDir.getAbsolutePath());
			} else {
				myLandscapeDir = landscapeLocalDir;
			}
		} catch (FileNotFoundException e) {
			onBitmapsThreadError(new TaskError(e));
			return;
		} catch (IOException e) {
			onBitmapsThreadError(new TaskError(e));
			return;
		}
		
		mySampleSize = 1;
		
		InputStream inputStream = null;
		try {
			inputStream = openInputStream("photo.jpg");

			if (inputStream == null) {
				onBitmapsThreadError(new TaskError("error", "Can't open photo.jpg"));
				return;
			}
			
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the photo's dimensions are read here; no pixels are allocated, and the stream
			// is closed right after.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, opt);

			int screenWidth = DeviceConfig.width();
			int screenHeight = DeviceConfig.height();

			int photoWidth = opt.outWidth;
			int photoHeight = opt.outHeight;

			// Example: a 4000-pixel-wide photo on a 1920x1080 screen gives floor(4000/1920) = 2,
			// which is then passed to previousPowerOfTwo.
			mySampleSize = GeneralUtils.previousPowerOfTwo((int)Math.floor(photoWidth/(float)Math.max(screenWidth, screenHeight)));
			IoUtils.closeSilently(inputStream);
			
		} catch (IOException e) {
			IoUtils.closeSilently(inputStream);
			onBitmapsThreadError(new TaskError(e));
			return;
		}
		
		// Each pass decodes at the current sample size. An OutOfMemoryError doubles it, and any
		// IOException ends the load with an error. Starting from 1, the sizes tried are 1, 2, 4, 8
		// and 16.
		while (mySampleSize <= 16) {
			try {
				myPictureBitmap = readPhoto();

				// Any earlier mask is recycled before it is replaced, so only one mask is held at
				// a time.
				if (myMaskBitmap != null) myMaskBitmap.recycle();
				myMaskBitmap = readMask(myPictureBitmap, 0);

				if (myPictureBitmap == null) throw new RuntimeException("myPictureBitmap is null");
				// we want to make one bitmap from photo and mask by removing photo pixels where mask pixels are defined.
				Bitmap landscapeBitmap = renderLandscapeBitmap();
				if (landscapeBitmap != null) {
					// The pixels are copied into the buffer, so the bitmap can be recycled right
					// away.
					myPixelBuffer = TextureUtil.createPixelBuffer(landscapeBitmap);
					landscapeBitmap.recycle();
				}
				else throw new RuntimeException("landscapeBitmap is null, landscape.url=" + myLandscapeInfo.getId());
				break;
			} catch (IOException e) {
				onBitmapsThreadError(new TaskError(e));
				return;
			}
			catch (OutOfMemoryError e) {
				mySampleSize *= 2;
			}
			finally {
				// Runs on success, retry and error alike, so no decoded bitmap outlives an
				// attempt; renderLandscapeBitmap nulls myPictureBitmap when it hands that bitmap
				// on.
				recycleBitmaps();
			}
		}
		
		// Reached only after the attempt at 16 failed and doubled the size to 32.
		if (mySampleSize > 16) {
			onBitmapsThreadError(new TaskError("error", RsLocale.translate("Landscape load error")));
			return;
		}

		if (myCleanAlphaForFirstPixelRow) {
			// The buffer's first width entries form the top row; writing 0 clears all four ARGB
			// channels, so those pixels become fully transparent.
			int[] pixels = ((IntBuffer)myPixelBuffer.getBuffer()).array();
			for(int i=0, n=myPixelBuffer.getWidth(); i < n; i++) {
				pixels[i] = 0;
			}
		}

		onBitmapsThreadSuccess();
		
	}
	private void closeZipFile() {
		IoUtils.closeSilently(myZipFile);
		myZipFile = null;
	}
	/**
	 * Closes the zip on the worker thread, then finishes with the error on the controller's
	 * thread, where the running-thread counter is also decremented.
	 */
	private void onBitmapsThreadError(final TaskError e) {
		closeZipFile();
		myThreadController.post(new Runnable() {
			@Override
			public void run() {
				AppLog.runningThreadCount--;
				errorFinish(e);
			}
		});
	}
	private void onBitmapsThreadSuccess() {
		closeZipFile();
		// When the controller is already disposed, nothing is posted, so finish() and the counter
		// decrement are both skipped.
		if (myThreadController.isDisposed()) return;
		myThreadController.post(new Runnable() {
			@Override
			public void run() {
				AppLog.runningThreadCount--;
				// A task that has already finished is not finished a second time.
				if (myIsFinished) return;
				finish();
			}
		});
	}


	@Nullable
	private InputStream openInputStream(String fileName) throws IOException {
		if (myZipFile != null) {
			ZipEntry zipEntry = myZipFile.getEntry(fileName);
			if (zipEntry == null) return null;
			return myZipFile.getInputStream(zipEntry);
		} else {
			File file = new File(myLandscapeDir, fileName);
			if (!file.exists()) return null;
			return new FileInputStream(file);
		}
	}


	private Bitmap readPhoto() throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = mySampleSize;
		opts.inMutable = true;
		InputStream photoInputStream = null;
		Bitmap photoBitmap = null;
		try {
			photoInputStream = openInputStream("photo.jpg");
			if(photoInputStream == null) throw new IOException("Error opening stream for photo.jpg");
			// Wrapping the stream gives mark/reset support, so the EXIF read can be rewound before
			// decoding.
			if (!photoInputStream.markSupported()) {
				photoInputStream = new BufferedInputStream(photoInputStream);
			}
			int photoRotation = ExifUtils.getRotation(photoInputStream);
			// The stream is rewound, or reopened from the start if reset fails, so decoding begins
			// at the first byte.
			photoInputStream = resetStream(photoInputStream, "photo.jpg");		
			photoBitmap = BitmapFactory.decodeStream(photoInputStream, null, opts);
			if (photoBitmap == null) {
				// A photo that fails to decode is deleted in directory mode, so a later retry sees
				// it as missing.
				removeBrokenFile("photo.jpg");
				throw new IOException("Can't load photo");
			}
			photoBitmap = BitmapUtils.rotateBitmap(photoBitmap, photoRotation);
			return photoBitmap;
		}
		catch (OutOfMemoryError e) {
			// Frees the partly built bitmap before rethrowing, so the retry loop can try again
			// with a larger sample size.
			if (photoBitmap != null) photoBitmap.recycle();
			throw e;
		}
		finally {
			IoUtils.closeSilently(photoInputStream);
		}
	}

	private void recycleBitmaps() {
		if (myPictureBitmap != null) {
			myPictureBitmap.recycle();
			myPictureBitmap = null;
		}
		if (myMaskBitmap != null) {
			myMaskBitmap.recycle();
			myMaskBitmap = null;
		}
	}

	private void removeBrokenFile(String fileName) {
		// Zip entries are never removed; only loose files in the landscape directory are deleted.
		if (myZipFile != null) return;
		File file = new File(myLandscapeDir, fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	private Bitmap renderLandscapeBitmap() {
		Bitmap photoBitmap = myPictureBitmap;
        String landscapeLocalPath = myLandscapeInfo.getLocalPath();
		if (photoBitmap.getWidth() <= 0 || photoBitmap.getHeight() <= 0) {
			throw new RuntimeException("Unexpected bitmap dimensions" +
					", width=" + photoBitmap.getWidth() +
					", height=" + photoBitmap.getHeight() + ", landscapeLocalPath=" + landscapeLocalPath);
		}
		Bitmap result;
		boolean hasMask = myMaskBitmap != null;
		if (hasMask) {
			// JPEG-decoded bitmaps may lack an alpha channel; without it, the DST_OUT cut below
			// would have nowhere to store transparency.
			photoBitmap.setHasAlpha(true);
			Canvas photoCanvas = new Canvas();
			photoCanvas.setBitmap(photoBitmap); 

			Paint paint = new Paint();
			// DST_OUT scales each photo pixel's alpha by one minus the mask's alpha, so fully
			// opaque mask pixels erase the photo there.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			photoCanvas.drawBitmap(myMaskBitmap, 0, 0, paint);
			if (createMaskBitmap8) {
				// The alpha-only copy must be taken before the mask is recycled on the next lines.
				myMaskBitmap8 = myMaskBitmap.extractAlpha();
			}
			myMaskBitmap.recycle();
			myMaskBitmap = null;
			
			
			if (myLandscapeInfo.getManifest().isOutlineBlurRequired()) {
				// Blur the photo by scaling it down and up, then draw the masked photo over the blurred copy
				
				Bitmap smallScaledPhoto = null;
				try {
					//scale photo
					smallScaledPhoto = Bitmap.createScaledBitmap(photoBitmap, photoBitmap.getWidth()/BLUR_FACTOR, photoBitmap.getHeight()/BLUR_FACTOR, true);
					// A null here is reported as an OutOfMemoryError, so the load loop retries at
					// a larger sample size.
					if (smallScaledPhoto == null) throw new OutOfMemoryError("blur1 is null");
					result = Bitmap.createScaledBitmap(smallScaledPhoto, photoBitmap.getWidth(), photoBitmap.getHeight(), true);
				}
				catch (OutOfMemoryError e) {
					if (smallScaledPhoto != null) smallScaledPhoto.recycle();
					throw e;
				}
				smallScaledPhoto.recycle();
				
                Canvas resultCanvas = new Canvas();
                paint = new Paint();
                resultCanvas.setBitmap(result);
                // SRC_ATOP keeps the blurred copy's soft alpha and paints the sharp photo inside
                // it, so the cut edge fades out instead of ending hard.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                resultCanvas.drawBitmap(photoBitmap, 0, 0, paint);
                photoBitmap.recycle();
			}
			else {
				result = photoBitmap;
			}
		}
		else return photoBitmap;
		// The photo is either recycled or is the returned result, so the field is cleared to keep
		// recycleBitmaps from recycling it.
		myPictureBitmap = null;
		return result;
	}

    /**
     * reset() throws if no valid mark exists. In that case the stream is closed and replaced by a
     * freshly opened one, and callers must use the returned stream.
     */
    private InputStream resetStream(InputStream inputStream, String fileName) throws IOException {
        InputStream result = inputStream;
        try {
            inputStream.reset();
        } catch (IOException e) {
            IoUtils.closeSilently(inputStream);
            result = openInputStream(fileName);
        }
        return result;
    }

	/**
	 * If round is true it rounds up, otherwise down: 5 gives 8 or 4. Inputs of zero or less give
	 * 1.
	 */
	public static int toNearestPower2(int number, boolean round) {
		if (number <= 0) return 1;
		double log = Math.log(number)/Math.log(2);
		return (int) Math.pow(2, round ? Math.ceil(log) : Math.floor(log));
	}


	@Override
	protected void doFinish(TaskEvent glContext) {
		super.doFinish(glContext);
		// On cancel or error, the pixel buffer is released here because no texture takes it over.
		if (isCancelled() || myError != null) {
			if (myPixelBuffer != null) {
				myPixelBuffer.release();
				myPixelBuffer = null;
			}
			return;
		}
		// The texture takes over the buffer, so the field is cleared to avoid a second handover or
		// release.
		myBaseTexture.reset(myPixelBuffer);
		myPixelBuffer = null;
		myBaseTexture.mipLevels = mySampleSize;
	}
	@Override
	protected void doRetry(boolean justCheck) {
		load();
	}
	@Override
	protected void doStart() {
		// The start must happen on the renderer's GL thread; the decoding itself runs on the
		// thread that load() starts.
		if (myBaseTexture.getManager().getRenderer().getContext().getThread() != Thread.currentThread()) throw new IllegalStateException("GL thread expected");
		load();
	}

	/**
	 * Null unless createMaskBitmap8 was set and a mask was applied during rendering.
	 */
	public Bitmap getMaskBitmap8() {
		return myMaskBitmap8;
	}

	/**
	 * Creates tasks for the sprite framework and copies cleanAlphaForFirstPixelRow onto each new
	 * task.
	 */
	public static class Builder extends TexturedSprite.TextureFactory {
		/**
		 * Set it to true to ensure transparent first pixel row.
		 */
		public boolean cleanAlphaForFirstPixelRow = false;
		private final BaseTexture myTexture;
		private final LandscapeInfo myLandscapeInfo;

		public Builder(BaseTexture texture, LandscapeInfo landscapeInfo) {
			myTexture = texture;
			myLandscapeInfo = landscapeInfo;
		}

		@Override
		public TexturedSprite create() {
			PhotoTextureLoadTask sprite = new PhotoTextureLoadTask(myTexture, myLandscapeInfo);
			sprite.setCleanAlphaForFirstPixelRow(cleanAlphaForFirstPixelRow);
			return sprite;
		}
	}

	public void setCleanAlphaForFirstPixelRow(boolean v) {
		myCleanAlphaForFirstPixelRow = v;
	}

	/**
	* Reads mask for a given photo.
	*/
	public Bitmap readMask(Bitmap photoBitmap, int photoRotation) throws IOException {
		InputStream inputStream = null;
		Bitmap maskBitmap = null;
		try {
			inputStream	= openInputStream("mask.png");

			if(inputStream == null) throw new IOException("Error opening stream for mask.png");

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			if (!inputStream.markSupported()) inputStream = new BufferedInputStream(inputStream);
			// The mark limit covers the bytes available now, so the stream can return to the start
			// after the bounds-only decode.
			inputStream.mark(inputStream.available());
			BitmapFactory.decodeStream(inputStream, null, opts);

			int maskWidth = opts.outWidth;
			int maskHeight = opts.outHeight;

            inputStream = resetStream(inputStream, "mask.png");

			opts = new BitmapFactory.Options();

			// A mask smaller than the photo in either dimension is decoded at full size and scaled
			// up afterwards. A larger mask is downsampled while it is being decoded.
			boolean isScalingMask = maskWidth < photoBitmap.getWidth() || maskHeight < photoBitmap.getHeight();

			if (isScalingMask) {
				opts.inSampleSize = 1;
			} else {
				// Example: a 3000-wide mask for a 1000-wide photo gives ratio 3, rounded down to
				// sample size 2, so the mask decodes 1500 wide and is drawn unscaled from the
				// top-left corner.
				opts.inSampleSize = toNearestPower2(Math.round(maskWidth / (float) photoBitmap.getWidth()), false);
			}

            inputStream = resetStream(inputStream, "mask.png");
			
			maskBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
			if (maskBitmap == null) {
				// As with the photo, a mask that will not decode is deleted in directory mode, and
				// the load fails with an IOException.
				removeBrokenFile("mask.png");
				TaskError error = new TaskError("error", RsLocale.translate("Landscape load error"));
				error.setDetails("BitmapFactory.decodeStream() produced null"
						+ ", inputStream=" + inputStream + ", opt=" + opts + ", landscape.url=" + myLandscapeInfo.getId());
				AppLog.logAnalyticsAssert("mask_decode_error", "url=" + myLandscapeInfo.getId());
				throw new IOException("Can't load mask");
			}

			// Example: a 500-wide mask on a 1000-wide photo gives scale 2.0.
			float scale = isScalingMask ? photoBitmap.getWidth() / (float) maskWidth : 1f;
			// With no rotation and no upscaling, the decoded mask is returned unchanged.
			if (photoRotation == 0 && !(scale > 1f)) return maskBitmap;

			try {
				Matrix matrix = new Matrix();
				matrix.setRotate(photoRotation);
				matrix.setScale(scale, scale);
				// Builds the transformed copy without filtering and recycles the source, leaving a
				// single mask bitmap.
				Bitmap rotatedColorMapBitmmap = Bitmap.createBitmap(maskBitmap, 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), matrix, false);
				maskBitmap.recycle();
				maskBitmap = rotatedColorMapBitmmap;

			} catch (NullPointerException e) {
				double availMem = ActivityUtil.getAvailableMemoryMb();
                int[] screenSize = DisplayUtils.getScreenSizePx(AppHost.getInstance().getContext());
				AppLog.logAnalyticsAssert("NPE in readMask 2",
						"available memory: " + availMem +
								";display: w=" + screenSize[0] + "h=" + screenSize[1] + ";" +
								String.format("mySampleSize: %d", mySampleSize) + ";" +
								String.format("photo: w=%d, h=%d",
										photoBitmap.getWidth(), photoBitmap.getHeight()) +
								";" +
								String.format("mask: w=%d, h=%d",
										maskBitmap.getWidth(), maskBitmap.getHeight()) +
								";" +
								String.format("orientation: %d", photoRotation) + ";"
				);

				// The NullPointerException becomes an OutOfMemoryError, so the load loop treats it
				// like a memory failure and retries at the next sample size.
				throw new OutOfMemoryError("NPE in read mask");
			}

			return maskBitmap;
		} catch (OutOfMemoryError e) {
			// Frees the mask before rethrowing, so the caller's retry starts without it in memory.
			if (maskBitmap != null) maskBitmap.recycle();
			throw (e);
		} finally {
			IoUtils.closeSilently(inputStream);
		}
	}
}
