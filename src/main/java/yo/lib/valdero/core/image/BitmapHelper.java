/*
 * Creates, decodes, recycles and PNG-encodes bitmaps, and keeps a logged counter of live
 * allocations. Creating or decoding a bitmap adds one to the counter, and recycleBitmap subtracts
 * one; compressBitmap leaves the counter unchanged.
 */
package yo.lib.valdero.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;

import app.valdero.util.EraserLog;

public class BitmapHelper {
    private static final String TAG = "BitmapAllocationHelper";
    /**
     * A running count of live bitmaps, used only for logging; it goes up on create and decode and
     * down on recycle.
     */
    private static volatile int allocationCount;

    @NonNull
    public static Bitmap createBlankBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        incrementCounter();
        return bitmap;
    }

    @NonNull
    public static Bitmap createBlankBitmapCopy(@NonNull Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.TRANSPARENT);
        incrementCounter();
        return result;
    }

    /**
     * A null bitmap is ignored and leaves the counter unchanged.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
            decrementCounter();
        }
    }

    private static void decrementCounter() {
        allocationCount--;
        EraserLog.logInfo(TAG, "recycle: counter %d", allocationCount);
    }

    @NonNull
    public static Bitmap decodeBitmap(@NonNull byte[] data) {
        EraserLog.logDebug(TAG, "decode: started");
        long time = System.currentTimeMillis();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoded bitmap is mutable, so callers can draw into it or change its pixels.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        EraserLog.logDebug(TAG, "decode: finished in %d ms", System.currentTimeMillis() - time);
        incrementDecodeCount();
        return bitmap;
    }

    private static void incrementDecodeCount() {
        allocationCount++;
        EraserLog.logInfo(TAG, "allocation: (decode) counter %d", allocationCount);
    }

    @NonNull
    public static byte[] compressBitmap(@NonNull Bitmap bitmap) {
        EraserLog.logDebug(TAG, "compress: compressing ...");
        long time = System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] data = out.toByteArray();
        EraserLog.logDebug(TAG, "compress: compressing finished in %d ms", System.currentTimeMillis() - time);
        return data;
    }

    private static void incrementCounter() {
        allocationCount++;
        EraserLog.logInfo(TAG, "allocation: counter %d", allocationCount);
    }
}
