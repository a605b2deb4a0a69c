package app.valdero.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.IntRange;

import yo.lib.valdero.colorkill.ThumbnailRenderer;

public final class RectFitUtils {
    /**
     *
     * @param rect      - resulting rect
     * @param viewport  - fixed rect to be kept within
     */
    public static void keepRectWithin(RectF rect, RectF viewport) {
        // Aspect ratio is captured before insets so both passes scale the rect proportionally.
        float aspectRatio = rect.width() / rect.height();

        if (rect.width() < viewport.width()) {
            // dx is negative, so inset grows the rect; e.g. width 80 vs viewport 100 gives dx -20,
            // widening by 10 per side.
            float dx = rect.width() - viewport.width();
            rect.inset(dx / 2f, dx / aspectRatio / 2f);
        }

        if (rect.height() < viewport.height()) {
            float dy = rect.height() - viewport.height();
            rect.inset(dy * aspectRatio / 2f, dy / 2f);
        }

        // Edge snapping only runs once the rect covers the viewport in both axes; left and top are
        // snapped before right and bottom.
        if ((rect.width() >= viewport.width()) && (rect.height() >= viewport.height())) {
            if (rect.left > viewport.left) {
                rect.offsetTo(viewport.left, rect.top);
            }

            if (rect.top > viewport.top) {
                rect.offsetTo(rect.left, viewport.top);
            }

            if (rect.right < viewport.right) {
                rect.offset(viewport.right - rect.right, 0);
            }

            if (rect.bottom < viewport.bottom) {
                rect.offset(0, viewport.bottom - rect.bottom);
            }
        }
    }

    /**
     * value 0 gives r1, 1 gives r2; values outside 0..1 extrapolate.
     */
    public static void interpolateRect(RectF rect, float value, RectF r1, RectF r2) {
        rect.left = r1.left * (1 - value) + r2.left * value;
        rect.top = r1.top * (1 - value) + r2.top * value;
        rect.right = r1.right * (1 - value) + r2.right * value;
        rect.bottom = r1.bottom * (1 - value) + r2.bottom * value;
    }

    /**
     * Calculates matrix that fits photoSize matrix to specified rect
     * @param photoWidth - width of image
     * @param photoHeight - height of image
     * @param frame - destination frame
     * @param m - matrix to store
     */
    public static void setFitMatrix(int photoWidth, int photoHeight, Rect frame, Matrix m) {
	    // Scale is chosen by width only; y aligns the scaled image's bottom to the frame bottom,
	    // e.g. frame 0..200 tall, image 100 high at scale 1.5 gives y 50.
	    float autoScale = ((float) frame.width()) / photoWidth;
	    float x = frame.left;
	    float y = frame.top + frame.height() - photoHeight * autoScale;

	    m.postScale(autoScale, autoScale);
	    m.postTranslate(x, y);
    }

    public static void setCenteredRotatedMatrix(int photoWidth, int photoHeight, Rect frame, Matrix m, int rotation) {
		ThumbnailRenderer.applyRotation(m, rotation, photoWidth, photoHeight);
		// For 90 or 270 the rotated image's width is the original height, so the sizes swap before
		// scaling.
		if ((rotation/90) % 2 != 0) { // odd number of 90 degrees rotations
			//swap destin width and height
			float temp = photoWidth;
			photoWidth = photoHeight;
			photoHeight = (int)temp;
		}

		float autoScale = (float) frame.width() / photoWidth;
		float x = frame.left;
		// Centres vertically: top plus half the frame minus half the scaled height. The frame
		// height is halved with integer division.
		float y = frame.top + frame.height() / 2 - photoHeight * autoScale / 2;

		m.postScale(autoScale, autoScale);
		m.postTranslate(x, y);
	}

	/**
     * Calculates matrix that fits photoSize matrix to specified rect after rotating
     * @param photoWidth - width of image
     * @param photoHeight - height of image
     * @param frame - destination frame
     * @param rotation - rotation of image
     * @param m - matrix to store
     */
    public static void setFitRotatedMatrix(int photoWidth, int photoHeight, Rect frame, @IntRange(from = 0, to = 360) int rotation, Matrix m) {
        // The rotation is applied to m before scaling and translation, so those post operations
        // act on the rotated image.
        ThumbnailRenderer.applyRotation(m, rotation, photoWidth, photoHeight);
        if ((rotation/90) % 2 != 0) { // odd number of 90 degrees rotations
            //swap destin width and height
	        float temp = photoWidth;
	        photoWidth = photoHeight;
	        photoHeight = (int)temp;
        }

        float autoScale = (float) frame.width() / (float) photoWidth;
        float x = frame.left;
        float y = frame.top + frame.height() - photoHeight * autoScale;

        m.postScale(autoScale, autoScale);
        m.postTranslate(x, y);
    }
}
