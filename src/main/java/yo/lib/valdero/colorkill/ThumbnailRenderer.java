/*
 * Builds a thumbnail at a given width. It draws the result bitmap through a rotation-aware matrix,
 * then overlays the preview bitmap as a flat tint at partial opacity.
 */
package yo.lib.valdero.colorkill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;

import app.valdero.util.RectFitUtils;

import yo.lib.valdero.core.PhotoData;

public class ThumbnailRenderer {
	
	public static float computeScale(float srcW, float srcH, float dstW, float dstH) {
		// The smaller ratio wins: a 400x300 source into 200x100 gives min(3, 2) = 2.
		return Math.min(srcH / dstH, srcW / dstW);
	}
	
	public static Bitmap renderThumbnail(PhotoData photoData, int width) {
		int origWidth = photoData.resultBitmap.getWidth();
		int origHeight = photoData.resultBitmap.getHeight();
		
		// Swap dimensions for 90 and 270 degree rotations
		if (photoData.landscapeInfo.getManifest().getRotation() / 90 % 2 != 0) {
			int temp = origWidth;
			origWidth = origHeight;
			origHeight = temp;
		}
		
		int thumbWidth = width;
		// This keeps the aspect ratio: width 200 for a 400x300 image gives height 150.
		int thumbHeight = (int) (((float) width / (float) origWidth) * origHeight);

		Rect dst = new Rect(0, 0, thumbWidth, thumbHeight);

		Matrix matrix = new Matrix();
		Bitmap bitmap = photoData.resultBitmap;
		RectFitUtils.setCenteredRotatedMatrix(bitmap.getWidth(), bitmap.getHeight(), dst, matrix, photoData.landscapeInfo.getManifest().getRotation());

		Bitmap thumbnailBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);

		Canvas draw = new Canvas(thumbnailBitmap);
		draw.setMatrix(matrix);
		draw.drawBitmap(bitmap, 0, 0, null);

		
		
		Bitmap tempImage = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
		draw.setBitmap(tempImage);
		// The same matrix is set again so the preview lines up with the result.
		draw.setMatrix(matrix);
		draw.drawBitmap(photoData.previewBitmap, 0, 0, null);
		
		Paint paint = new Paint();
		ColorFilter filter = new PorterDuffColorFilter(0xff84c2ff,android.graphics.PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(filter);
		Canvas resetCanvas = new Canvas(tempImage);
		// SRC_IN keeps each pixel's alpha but replaces its color with the filter color, giving a
		// flat tint in the preview's shape.
		resetCanvas.drawBitmap(tempImage, 0, 0, paint);
		
		draw = new Canvas(thumbnailBitmap);
		Paint alphaPaint = new Paint();
		// 180 of 255 makes the tint about 70% opaque, so the result shows through.
		alphaPaint.setAlpha(180);
		draw.drawBitmap(tempImage, 0, 0, alphaPaint);
		
		tempImage.recycle();
		
		return thumbnailBitmap;
	}
	
	public static void applyRotation(Matrix matrix, int rotation, float cx, float cy) {
		matrix.postRotate(rotation);
		// A 90-degree turn maps (x, y) to (-y, x), so x lies in -cy..0 and adding cy brings it
		// back; other angles get no translation.
		if (rotation == 90) matrix.postTranslate(cy, 0);
		else if (rotation == 180) matrix.postTranslate(cx, cy);
		else if (rotation == 270) matrix.postTranslate(0, cx);
	}

}
