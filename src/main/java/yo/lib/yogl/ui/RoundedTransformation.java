/*
 * A Picasso transformation that redraws a bitmap as a rounded rectangle inset by a margin. The
 * output is a new ARGB bitmap of the same size, and the margin area is left unpainted.
 */
package yo.lib.yogl.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements com.squareup.picasso.Transformation {

    private final int radius;
    private final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public String key() {
        // The key includes radius and margin, so Picasso keeps results made with different
        // settings apart.
        return String.format("rnd: rad=%d, margin=%d", radius, margin);
    }

    @Override
    public Bitmap transform(Bitmap source) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With the shader, source pixels map one to one onto canvas coordinates, so the rounded
        // shape shows the matching part of the source.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // For example, a 100×80 source with margin 5 draws the rectangle from (5,5) to (95,75).
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        // Picasso's Transformation contract expects the source to be recycled when a different
        // bitmap is returned.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

}
