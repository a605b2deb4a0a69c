/*
 * Builds, combines and applies 8-float color transforms, where each output channel is the input
 * times its multiplier plus its offset. The setters fill a caller-owned array in place, and some
 * of them touch only part of it. multiplyInto and scaleMatrix write into their first array unless
 * a destination is given, so a shared matrix should be copied first with copyMatrix.
 * applyColorTransform pushes a matrix down a display tree, and applyMatrixToColor runs one over a
 * single packed color.
 */
package app.color;

import app.display.DisplayContainer;
import app.display.DisplayObject;
import app.display.TexturedQuad;

/** color transform matrix — 8-float array: [mul.r, mul.g, mul.b, mul.a, offset.r, offset.g, offset.b, offset.a] */
public class ColorMatrix {

    /**
     * Writes only the three RGB multipliers; alpha and the offsets keep their previous values.
     */
    public static void setRgbOnly(float[] m, int rgb) {
        m[0] = ((rgb >> 16) & 0xff) / 255f;
        m[1] = ((rgb >>  8) & 0xff) / 255f;
        m[2] = ( rgb        & 0xff) / 255f;
    }

    /**
     * Unlike setColorMultiplier, this leaves the four offsets untouched.
     */
    public static void setRgbMultiplier(float[] m, int color, float alpha) {
        m[0] = ((color >> 16) & 0xff) / 255f;
        m[1] = ((color >>  8) & 0xff) / 255f;
        m[2] = ( color        & 0xff) / 255f;
        m[3] = alpha;
    }

    public static void setColorMix(float[] m, int tint, int overlay) {
        setColorMixAlpha(m, tint, overlay, 1f);
    }

    public static void setColorMixAlpha(float[] m, int tint, int overlay, float alpha) {
        // The overlay's alpha byte sets the mix. With alpha 0x80 (mk about 0.502), a white tint
        // gives multipliers of about 0.498, and each overlay channel adds about half its value as
        // an offset.
        float mk = ((overlay >> 24) & 0xff) / 255f;
        float ck = (1f - mk) / 255f;
        m[0] = ((tint >> 16) & 0xff) * ck;
        m[1] = ((tint >>  8) & 0xff) * ck;
        m[2] = ( tint        & 0xff) * ck;
        m[3] = alpha;

        float ok = mk / 255f;
        m[4] = ((overlay >> 16) & 0xff) * ok;
        m[5] = ((overlay >>  8) & 0xff) * ok;
        m[6] = ( overlay        & 0xff) * ok;
        m[7] = 0f;
    }

    public static float[] multiplyMatrices(float[] left, float[] right) {
        // Passes no destination, so the product is written into left, which is also the array
        // returned.
        return multiplyInto(left, right, null);
    }

    public static void setColorMultiplier(float[] m, int color, float alpha) {
        m[0] = ((color >> 16) & 0xff) / 255f;
        m[1] = ((color >>  8) & 0xff) / 255f;
        m[2] = ( color        & 0xff) / 255f;
        m[3] = alpha;
        m[4] = 0f;
        m[5] = 0f;
        m[6] = 0f;
        m[7] = 0f;
    }

    public static void setAlphaOnly(float[] m, float alpha) {
        m[0] = 1f; m[1] = 1f; m[2] = 1f; m[3] = alpha;
        m[4] = 0f; m[5] = 0f; m[6] = 0f; m[7] = 0f;
    }

    public static void setColorOffset(float[] m, int rgb, float alpha) {
        m[0] = 0f; m[1] = 0f; m[2] = 0f; m[3] = alpha;
        m[4] = ((rgb >> 16) & 0xff) / 255f;
        m[5] = ((rgb >>  8) & 0xff) / 255f;
        m[6] = ( rgb        & 0xff) / 255f;
        m[7] = 0f;
    }

    /**
     * Copies the first eight entries; a null dst is replaced by a fresh array.
     */
    public static float[] copyMatrix(float[] src, float[] dst) {
        if (dst == null) dst = identityMatrix();
        System.arraycopy(src, 0, dst, 0, 8);
        return dst;
    }

    public static float[] multiplyInto(float[] a, float[] b, float[] dst) {
        // If either side is null, the other array is returned as is, not copied.
        if (b == null) return a;
        if (a == null) return b;
        if (dst == null) dst = a;
        dst[0] = a[0] * b[0];
        dst[1] = a[1] * b[1];
        dst[2] = a[2] * b[2];
        dst[3] = a[3] * b[3];
        // Offsets compose as applying a first and then b: a's offset passes through b's multiplier
        // before b's offset is added. Example: a's offset 0.2, with b's multiplier 0.5 and offset
        // 0.1, gives 0.2*0.5+0.1 = 0.2.
        dst[4] = a[4] * b[0] + b[4];
        dst[5] = a[5] * b[1] + b[5];
        dst[6] = a[6] * b[2] + b[6];
        dst[7] = a[7] * b[3] + b[7];
        return dst;
    }

    public static float[] scaleMatrix(float[] src, float scale, boolean includeColor, float[] dst) {
        if (dst == null) dst = src;
        // With includeColor false, the RGB multipliers and offsets stay as they are. The alpha
        // multiplier is set to scale itself rather than multiplied by it, while the alpha offset
        // is always scaled.
        float cs = includeColor ? scale : 1f;
        dst[0] = src[0] * cs; dst[1] = src[1] * cs;
        dst[2] = src[2] * cs; dst[3] = scale;
        dst[4] = src[4] * cs; dst[5] = src[5] * cs;
        dst[6] = src[6] * cs; dst[7] = src[7] * scale;
        return dst;
    }

    /**
     * Recursively applies a color transform matrix to all TexturedQuad descendants.
     * Non-quad DisplayObjects and invisible subtrees are skipped.
     */
    public static void applyColorTransform(DisplayObject obj, float[] matrix) {
        if (matrix == null) return;
        // Only TexturedQuad and DisplayContainer are handled; obj's own visibility is not checked,
        // only that of its children.
        if (obj instanceof TexturedQuad) {
            ((TexturedQuad) obj).setColorTransform(matrix);
        } else if (obj instanceof DisplayContainer) {
            DisplayContainer c = (DisplayContainer) obj;
            for (int i = 0; i < c.children.size(); i++) {
                DisplayObject child = c.getChildAt(i);
                if (child.isVisible()) applyColorTransform(child, matrix);
            }
        }
    }

    public static int applyMatrixToColor(int color, float[] m) {
        float r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        // Offsets are fractions, so they are scaled by 255; results clamp at 255 and the alpha
        // byte is dropped. Example: a channel of 128 with multiplier 0.5 and offset 0.25 gives
        // round(64 + 63.75) = 128.
        int nr = Math.min(255, Math.round(r * m[0] + 255f * m[4]));
        int ng = Math.min(255, Math.round(g * m[1] + 255f * m[5]));
        int nb = Math.min(255, Math.round(b * m[2] + 255f * m[6]));
        return (nr << 16) + (ng << 8) + nb;
    }

    public static float[] scaleAlpha(float[] src, float alpha) {
        // Writes into src, keeping the RGB multipliers and offsets and setting the alpha
        // multiplier to alpha.
        return scaleMatrix(src, alpha, false, null);
    }

    /** Returns a fresh identity matrix. */
    public static float[] identityMatrix() {
        return new float[] {1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
    }

    /** Sets the tint with alpha 1, resetting offsets to 0. */
    public static void setTint(float[] m, int tint) {
        setColorMultiplier(m, tint, 1f);
    }

    /** Sets the offset with alpha 1, resetting the color multipliers to 0. */
    public static void setTintOffset(float[] m, int offset) {
        setColorOffset(m, offset, 1f);
    }

    public static void setInvertedTint(float[] m, int color, float maxTint) {
        // Clamps maxTint to 0..1, then fades the input toward color. With maxTint 0.25 and color
        // 0xFF0000, each multiplier is 0.75 and the red offset is 0.25.
        maxTint = Math.max(0f, Math.min(1f, maxTint));
        float r = (float)((color >> 16) & 0xff) / 255;
        float g = (float)((color >>  8) & 0xff) / 255;
        float b = (float)( color        & 0xff) / 255;
        float k = 1f - maxTint;
        m[0] = k; m[1] = k; m[2] = k; m[3] = 1f;
        m[4] = r * maxTint; m[5] = g * maxTint; m[6] = b * maxTint; m[7] = 0f;
    }
}
