/*
 * Turns a tap on the photo into a color-kill pass that draws into a shared mask bitmap, and keeps
 * PNG snapshots of earlier masks for undo. On touch up, the pixel color at the last sampled point
 * is stored. Message 2, on the constructing thread, loads the photo into ColorKiller. Message 3,
 * on the worker thread, snapshots the previous mask, runs the kill and queues compression, and
 * message 4 back on the constructing thread reports completion. maskReady is closed while
 * compression is queued, and every reader of maskBytes waits on it first.
 */
package yo.lib.valdero.core;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.valdero.util.EraserLog;
import yo.lib.valdero.colorkill.ColorKiller;
import yo.lib.valdero.core.image.BitmapHelper;

public class ColorKillController implements Handler.Callback {

    private DrawingView view;
    private ColorKiller colorKiller;
    private PendingPoint pendingPoint;
    private boolean touchActive;

    private Bitmap mask;

    /**
     * PNG bytes of earlier mask states, oldest first; undo pops the last.
     */
    private List<byte[]> maskStack = new ArrayList<>();
    private boolean maskBusy;
    /**
     * Bytes of the current mask once ComputeMaskTask finishes; null after a fresh blank mask, an
     * undo back to nothing, or reset.
     */
    private byte[] maskBytes;

    /**
     * Null until updateBounds runs, which must happen before an ACTION_UP reaches onTouch.
     */
    private RectF touchBounds;
    private Handler workHandler;
    private Handler uiHandler;
    /**
     * Open when no compression is queued; package-visible so ComputeMaskTask can open it.
     */
    ConditionVariable maskReady;

    private long lastTouchTime = 0;
    private float touchX = 0f, touchY = 0f;

    private ColorKillListener listener;

    /* package */ final void compressMask() {
        EraserLog.logDebug("ColorKillController", "compressMask: ...");
        long elapsed = -System.currentTimeMillis();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        mask.compress(Bitmap.CompressFormat.PNG, 100, stream);
        maskBytes = stream.toByteArray();
        elapsed += System.currentTimeMillis();
        EraserLog.logDebug("ColorKillController", "compressMask: finished in %d ms", elapsed);
    }

    private void compressAsync() {
        EraserLog.logInfo("ColorKillController", "compressAsync:");
        maskReady.close();
        workHandler.post(new ComputeMaskTask(this));
    }

    private byte[] awaitMaskBytes() {
        maskReady.block();
        return maskBytes;
    }

    private void notifyColorKillFinished() {
        EraserLog.logInfo("ColorKillController", "onColorKillFinished");
        if (listener != null) {
            listener.onColorKillFinished();
        }
    }

    /**
     * Runs on the worker thread. The compression queued by the previous kill was posted ahead of
     * this message on the same looper, so the wait returns rather than blocking the thread that
     * must open it. The first kill has no mask, so nothing is pushed and a blank mask sized to the
     * photo is made; later kills draw onto that same mask.
     */
    private void pushMaskToStack() {
        maskBusy = true;
        if (mask != null) {
            maskStack.add(awaitMaskBytes());

            EraserLog.logInfo("ColorKillController",
                    "prepareMask: saving mask to stack. Stack size %d", maskStack.size());
        }

        if (mask == null) {
            mask = BitmapHelper.createBlankBitmapCopy(view.getPhoto());
            maskBytes = null;
        }
        maskBusy = false;
    }

    private class PendingPoint {
        int x, y, color;
    }

    public interface ColorKillListener {
        void onColorKillFinished();

        void onColorKillStarted();

        void onMaskReady();
    }

    public ColorKillController(DrawingView view) {
        this.view = view;
        colorKiller = new ColorKiller(view.getMaskColor());

        HandlerThread thread = new HandlerThread("ColorKillController handler thread");
        thread.start();
        workHandler = new Handler(thread.getLooper(), this);

        // Uses the constructing thread's looper, so messages 2 and 4 run there while 3 runs on the
        // worker.
        uiHandler = new Handler(this);
        maskReady = new ConditionVariable();
        // Opened at start so the first wait returns when nothing has been compressed.
        maskReady.open();
    }

    public Bitmap getMask() {
        return mask;
    }

    public Handler getWorkHandler() {
        return workHandler;
    }

    public boolean hasMask() {
        return mask != null;
    }

    /**
     * Waits for compression, then decodes the latest bytes into a new mask; with no bytes the
     * current mask is kept.
     */
    public void reloadMask() {
        byte[] array = awaitMaskBytes();
        EraserLog.logInfo("ColorKillController", "reloadMask: hasMask=%b", array != null);

        if (array == null) {
            return;
        }

        BitmapHelper.recycleBitmap(mask);
        mask = BitmapHelper.decodeBitmap(array);
    }

    public void reset() {
        EraserLog.logInfo("ColorKillController", "reset");
        maskReady.block();
        BitmapHelper.recycleBitmap(mask);
        mask = null;
        maskBytes = null;
        maskStack.clear();
    }

    public void clearStack() {
        maskStack.clear();
    }

    @Override
    public boolean handleMessage(Message message) {
        EraserLog.logDebug("ColorKillController", "handleMessage: %s", message);
        Message msg;

        switch (message.what) {
            case 2:
                colorKiller.setSourceBitmap(view.getPhoto());

                msg = workHandler.obtainMessage(3);
                msg.sendToTarget();
                break;
            case 3:
                pushMaskToStack();
                colorKiller.setResultBitmap(mask);
                colorKiller.setTargetColor(pendingPoint.color);
                colorKiller.killColorAt(pendingPoint.x, pendingPoint.y);
                // Compression is only queued here, so onMaskReady below runs before the new bytes
                // exist.
                compressAsync();

                if (listener != null) {
                    listener.onMaskReady();
                }

                msg = uiHandler.obtainMessage(4);
                msg.sendToTarget();
                break;
            case 4:
                notifyColorKillFinished();
                break;
            default:
                break;
        }

        return true;
    }

    public void updateBounds() {
        Bitmap photo = view.getPhoto();
        touchBounds = new RectF(0, 0, photo.getWidth(), photo.getHeight());
    }

    /**
     * Waits for compression, then swaps the mask for the last snapshot. Example: after two kills
     * the stack holds the first result's bytes. One undo decodes them back into the mask; a second
     * undo finds the stack empty and leaves no mask.
     */
    public void undo() {
        EraserLog.logInfo("ColorKillController", "undo: stack size %d", maskStack.size());
        if (mask == null) {
            EraserLog.logInfo("ColorKillController", "undo: nothing to do");
            return;
        }

        maskReady.block();
        BitmapHelper.recycleBitmap(mask);
        mask = null;

        if (maskStack.isEmpty()) {
            maskBytes = null;
            return;
        }

        long timeElapsed = -System.currentTimeMillis();

        maskBytes = maskStack.remove(maskStack.size() - 1);
        mask = BitmapHelper.decodeBitmap(maskBytes);

        timeElapsed += System.currentTimeMillis();
        EraserLog.logInfo("ColorKillController", "undo: restoring from stack time %d ms", timeElapsed);
    }

    private void startColorKill(int x, int y) {
        EraserLog.logInfo("ColorKillController", "onStartColorKill: x=%d, y=%d", x, y);

        if (listener != null) {
            listener.onColorKillStarted();
        }
        pendingPoint = new PendingPoint();
        // The target color is the photo pixel under the tap, read before the work is queued.
        pendingPoint.color = view.getPhoto().getPixel(x, y);
        pendingPoint.x = x;
        pendingPoint.y = y;

        uiHandler.obtainMessage(2).sendToTarget();
    }

    public void release() {
        workHandler.getLooper().quit();
        workHandler = null;
        colorKiller.releaseMask();
        colorKiller = null;
        BitmapHelper.recycleBitmap(mask);
        mask = null;

        if (!maskStack.isEmpty()) {
            maskStack.clear();
        }
    }

    public void onTouch(MotionEvent motionEvent, float x, float y) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchActive = true;
            recordTouch(System.currentTimeMillis(), x, y);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The up position itself is ignored; the kill uses the point last recorded on down or
            // a throttled move.
            float actualX = touchX;
            float actualY = touchY;

            if (touchActive && touchBounds.contains(actualX, actualY)) {
                startColorKill((int) actualX, (int) actualY);
            }

            touchActive = false;
        } else if (System.currentTimeMillis() - lastTouchTime >= 250) {
            recordTouch(System.currentTimeMillis(), x, y);
        }

        view.invalidate();
    }

    private void recordTouch(long timestamp, float x, float y) {
        lastTouchTime = timestamp;
        touchX = x;
        touchY = y;
    }

    public void deactivateTouch() {
        touchActive = false;
    }

    public void setListener(ColorKillListener listener) {
        this.listener = listener;
    }
}
