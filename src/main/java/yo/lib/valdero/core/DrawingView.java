/*
 * An Android View that shows a photo with a semi-transparent overlay that the user paints with pen
 * and eraser strokes, plus a color-kill mode in which a mask from ColorKillController limits where
 * pen strokes take effect. Touches go through handleTouch: pan and zoom gestures go to
 * GestureController, and every other event is mapped through invertedDrawMatrix into photo
 * coordinates and passed to the color killer or to PathController. Committed work lives in
 * resultMask. buildEditorCache and updateMaskPreview combine it with the mask and the live stroke
 * into editorCache and then drawCache, which onDraw paints under photoMatrix. Undo history is a
 * list of UndoRecord entries holding stroke paths or compressed resultMask snapshots, with
 * redBufferSnapshot as the newest snapshot. setPhoto must run once the view has a size, because
 * until it sets photoLoaded, touches are refused and nothing is drawn.
 */
package yo.lib.valdero.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.valdero.util.EraserLog;
import rs.lib.util.GeneralUtils;
import yo.lib.valdero.colorkill.ThumbnailRenderer;
import yo.lib.valdero.core.image.BitmapHelper;

import java.util.LinkedList;
import java.util.List;

public class DrawingView extends View {
    /**
     * Receives UI notifications from this view. Within this class it is called when undo starts or
     * is unavailable, when a color-kill stroke is applied and when a pen stroke is rejected, and
     * each call is skipped while no callback is set.
     */
    public interface ColorKillUiCallback {
        void onUndoUnavailable();

        void onColorKillCleared();

        void onColorKillFinished();

        void onUndoStarted();

        void onColorKillStarted();
        void onColorKillReset();

        void onColorKillStrokeApplied();

        void onPenStrokeRejected();

        void onMaskUpdated();

        void onUndoStackChanged();
    }

    /**
     * The selected tool. setBrushType maps PEN and ERASER to PathController pen types 1 and 2,
     * puts COLOR_KILLER into COLOR_KILL_PIXEL and throws for SMART_ERASER; the other values are
     * only stored.
     */
    @Keep
    public enum BrushType {
        SKY, LAND, COLOR_KILLER, PROBLEM_ZONE, PEN, ERASER, PROBLEM_ZONE_ERASER, SMART_ERASER
    }

    /**
     * Insets subtracted from the view size when setPhoto computes the fit scale; the centering
     * offset still uses the full view size.
     */
    private class Padding {
        int paddingBottom;
        int paddingLeft;
        int paddingRight;
        int paddingTop;

        public Padding(int pL, int pT, int pR, int pB) {
            this.paddingLeft = pL;
            this.paddingTop = pT;
            this.paddingRight = pR;
            this.paddingBottom = pB;
        }
    }

    public interface OnEditEventListener {
        void onEditEvent();
    }

    /**
     * Interaction mode read by handleTouch. COLOR_KILL_PIXEL sends touches to the color killer,
     * and COLOR_KILL_AREA rejects pen strokes while no mask exists. Every other state lets touches
     * fall through to the stroke brush. setBrushType moves COLOR_ERASER to SIMPLE_EDIT when PEN or
     * ERASER is picked.
     */
    @Keep
    public enum State {
        SIMPLE_EDIT, COLOR_KILL_PIXEL, COLOR_KILL_AREA, COLOR_ERASER
    }

    /**
     * One undo step. Type 2 comes from finished strokes: path is set for an eraser stroke made
     * without a mask, and id holds the color-kill session for a stroke made against a mask. Type 3
     * comes from commitColorKill. savedBuffer is a compressed resultMask from before the step; it
     * is filled by compressLastRedBuffer for type 2 and at commit for type 3.
     */
    static class UndoRecord {
        int id;
        public PathController.PathRecord path;
        byte[] savedBuffer;
        int type;

        UndoRecord() {
        }

        @Override
        public String toString() {
            return super.toString() + String.format(": type=%d, id=%d", type, id);
        }
    }

    private BrushType brushType;
    ColorKillUiCallback uiCallback;
    private ColorKillController colorKiller;
    /**
     * Counter raised by startColorKillPixel. Records carrying the current value are the ones
     * popColorKillUndoRecords removes at commit.
     */
    int colorKillSession = 0;
    int colorKillerMode = 2;
    /**
     * Compressed copy of resultMask at the latest compression point. restoreRedBuffer decodes it,
     * and undo swaps it with record buffers. While it is null, a restore leaves resultMask blank.
     */
    private byte[] redBufferSnapshot;
    /**
     * The photo with editorCache blended over it at editorPaint alpha. onDraw blits it, offset by
     * paddingX and paddingY.
     */
    private Bitmap drawCache;
    private EraserTouchHandler overlayRenderer;
    private GestureController zoomController;
    private boolean needsRedraw = false;

    private Bitmap photo;
    /**
     * The photo rectangle in its own unrotated coordinates, mapped through photoMatrix by
     * getPhotoScale.
     */
    private RectF photoBounds;
    private boolean photoLoaded = false;
    private int photoRotation;
    private int photoWidth, photoHeight;
    private int paddingX, paddingY;

    /**
     * Maps photo coordinates to view coordinates: rotation, then fit scale, then centering. Touch
     * points are mapped back through invertedDrawMatrix, so the two must stay inverses of each
     * other.
     */
    Matrix photoMatrix = new Matrix();
    Matrix invertedDrawMatrix = new Matrix();

    /**
     * Compressed form of the result passed to setPhoto; resetToOriginal returns resultMask to it.
     */
    private byte[] initialRedBuffer;

    private Paint colorKillPaint;
    private Paint overlayPaint;
    private Paint photoPaint;
    private Paint maskPaint;
    private Paint editorPaint;
    private Paint drawCachePaint;

    /**
     * Scratch bitmap in which brush.drawMask renders the current stroke against the mask. It has
     * the photo's unrotated size.
     */
    private Bitmap colorKillBuffer;
    private Canvas editorCanvas;
    private Canvas drawCacheCanvas;
    /**
     * The overlay layer: resultMask, the color-kill mask drawn beneath it with DST_OVER, and the
     * live stroke preview.
     */
    private Bitmap editorCache;
    private Context context;
    private Canvas colorKillCanvas;
    private OnEditEventListener editListener;

    private State state = State.SIMPLE_EDIT;
    private boolean touchEnabled = true;
    private Padding padding;
    List<UndoRecord> undoStack;
    private Canvas maskCanvas;
    /**
     * The committed overlay, sized like the photo. rotatePhotoBitmap uses it to cut painted areas
     * out of the exported photo.
     */
    private Bitmap resultMask = null;
    private Canvas resultCanvas = null;
    /**
     * Stroke recorder for pen and eraser. Its pen type, 1 or 2, follows brushType.
     */
    private final PathController brush;
    /**
     * True until a gesture is recognized. The first gesture event in a run resets the stroke
     * session, later gesture events skip the reset, and any non-gesture event arms it again.
     */
    private boolean awaitingGestureStart;
    private Paint dstOverPaint;

    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here. brush is created before initPaints because initPaints calls
     * setBrushType(PEN), which sets the pen type on brush. That call does not touch colorKiller,
     * which is created only afterwards.
     */
    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.padding = new Padding(0, 0, 0, 0);
        this.undoStack = new LinkedList<>();
        this.maskCanvas = new Canvas();
        this.dstOverPaint = new Paint();
        this.awaitingGestureStart = true;
        this.brush = new PathController(this);
        initPaints();
        this.brush.setListener(new DrawingViewEventAdapter(this));
        this.colorKiller = new ColorKillController(this);
        this.colorKiller.setListener(new DrawingViewColorKillListener(this));
        this.overlayRenderer = new EraserTouchHandler(this);
        this.zoomController = new GestureController(context);
        this.zoomController.panListener = new DrawingViewPanListener(this);
        this.zoomController.scaleListener = new DrawingViewScaleListener(this);
    }

    /**
     * Rebuilds both caches from committed state. editorCache gets resultMask, then the color-kill
     * mask drawn underneath with DST_OVER. drawCache gets the photo, then editorCache at
     * editorPaint alpha. editorCache is created lazily at the photo's size, so photo must already
     * be set; with no photo loaded the method only logs.
     */
    final void buildEditorCache() {
        if (this.editorCache == null) {
            this.editorCache = BitmapHelper.createBlankBitmapCopy(this.photo);
            this.editorCanvas = new Canvas(this.editorCache);
        }
        if (this.photoLoaded) {
            this.editorCache.eraseColor(0);
            this.editorCanvas.drawBitmap(this.resultMask, 0.0f, 0.0f, null);
            Bitmap mask = this.colorKiller.getMask();
            if (mask != null) {
                this.editorCanvas.drawBitmap(mask, 0.0f, 0.0f, this.maskPaint);
            }
            // Cleared first so nothing from the previous frame shows through transparent pixels of
            // the photo or the overlay.
            this.drawCache.eraseColor(0);
            this.drawCacheCanvas.drawBitmap(this.photo, 0.0f, 0.0f, this.photoPaint);
            this.drawCacheCanvas.drawBitmap(this.editorCache, 0.0f, 0.0f, this.editorPaint);
            return;
        }
        EraserLog.logInfo("DrawingView", "buildEditorCache: photo recycled or null!!!");
    }

    /**
     * Incremental preview while a stroke is in progress. For the eraser (pen type 2), the current
     * path is drawn into both editorCache and resultMask, so erasing is committed as the finger
     * moves rather than at stroke end. When a mask exists, the path is rendered against it into
     * colorKillBuffer, stacked onto editorCache, and drawCache is rebuilt. The assertion states
     * the precondition: eraser or mask.
     */
    private void updateMaskPreview() {
        if (this.brush.getPenType() == 2) {
            this.brush.drawCurrentPath(this.editorCanvas);
            this.brush.drawCurrentPath(this.resultCanvas);
            this.drawCacheCanvas.drawBitmap(this.photo, 0.0f, 0.0f, null);
            this.drawCacheCanvas.drawBitmap(this.editorCache, 0.0f, 0.0f, this.editorPaint);
        }
        GeneralUtils.assertTrue(this.brush.getPenType() == 2 || this.colorKiller.hasMask(), "Mask null");
        if (this.colorKiller.hasMask()) {
            GeneralUtils.assertTrue(!this.colorKiller.getMask().isRecycled(), "Mask recycled");
            // A recycled mask bitmap cannot be drawn, so the view state is attached to a crash
            // report and the preview update is abandoned.
            if (this.colorKiller.getMask().isRecycled()) {
                Bitmap mask = this.colorKiller.getMask();
                com.crashlytics.android.Crashlytics.setBool("photoLoaded", this.photoLoaded);
                com.crashlytics.android.Crashlytics.setString("brushType", this.brushType.name());
                com.crashlytics.android.Crashlytics.setInt("penType", this.brush.getPenType());
                com.crashlytics.android.Crashlytics.setString("state", this.state.name());
                String str = mask == null ? "null" : mask.isRecycled() ? "recycled" : mask.toString();
                com.crashlytics.android.Crashlytics.setString("mask", str);
                com.crashlytics.android.Crashlytics.setInt("undoStackSize", this.undoStack.size());
                com.crashlytics.android.Crashlytics.logException(new IllegalStateException("Color kill Mask is NOT available"));
                return;
            }
            this.brush.drawMask(this.colorKillCanvas, this.colorKiller.getMask());
            // colorKillBuffer is not cleared here; handleTouch clears it on ACTION_DOWN, so it
            // keeps everything rendered since the stroke began.
            this.editorCanvas.drawBitmap(this.colorKillBuffer, 0.0f, 0.0f, null);
            this.drawCache.eraseColor(0);
            this.drawCacheCanvas.drawBitmap(this.photo, 0.0f, 0.0f, null);
            this.drawCacheCanvas.drawBitmap(this.editorCache, 0.0f, 0.0f, this.editorPaint);
        }
    }

    /**
     * Runs when a pan or zoom gesture takes over. It drops the stroke in progress, the color-kill
     * touch and the overlay stroke, then rebuilds the caches from resultMask and the mask.
     */
    private void resetTouchSession() {
        this.brush.cancel();
        this.colorKiller.deactivateTouch();
        this.overlayRenderer.finishStroke();
        buildEditorCache();
        this.needsRedraw = false;
    }

    /**
     * Pops the newest record and restores resultMask according to its type, so the stack must not
     * be empty; the public undo checks this before queuing its task. Finally PostMaskUpdateTask is
     * posted to the UI thread.
     */
    final void undoLastRecord() {
        UndoRecord record = this.undoStack.remove(this.undoStack.size() - 1);
        EraserLog.logInfo("DrawingView", "undo: last record %s", record);
        switch (record.type) {
            case 1:
                // The color killer undoes its own step. resultMask is then rebuilt from the
                // snapshot, with the trailing path records drawn on top.
                this.colorKiller.undo();
                restoreRedBuffer();
                drawRedPaths(this.resultCanvas);
                break;
            case 2:
                // A stroke from a color-kill session. The brush drops its last path, the mask is
                // rebuilt and the remaining paths are replayed on it, then resultMask is restored
                // and every brush path is drawn onto it.
                if (record.path == null) {
                    this.brush.undo();
                    revertColorKill();
                    restoreRedBuffer();
                    this.brush.drawAll(this.resultCanvas);
                } else if (record.savedBuffer != null) {
                    // A compressed stroke: its pre-stroke snapshot becomes current again.
                    this.redBufferSnapshot = record.savedBuffer;
                    restoreRedBuffer();
                    drawRedPaths(this.resultCanvas);
                } else {
                    // An uncompressed stroke is not in the snapshot, so restoring the snapshot and
                    // replaying the remaining trailing paths drops it. For example, with [A, B]
                    // both newer than snapshot S, undoing B restores S and redraws A.
                    restoreRedBuffer();
                    drawRedPaths(this.resultCanvas);
                }
                break;
            case 3:
                // A commit: resultMask returns to its pre-commit snapshot. Paths are replayed only
                // if the new top record is a path, because drawRedPaths starts from the top.
                undoRecord(record);
                if (!this.undoStack.isEmpty()) {
                    if (this.undoStack.get(this.undoStack.size() - 1).path != null) {
                        drawRedPaths(this.resultCanvas);
                    }
                }
                break;
            default:
                break;
        }
        post(new PostMaskUpdateTask(this));
    }

    /**
     * Decides what a finished stroke does. A pen stroke without a mask is discarded and reported
     * as rejected. An eraser stroke without a mask becomes a type 2 record with its path and is
     * drawn into resultMask. With a mask, an eraser stroke, or a pen stroke that overlaps the
     * mask, is recorded under the current session and drawn into the mask; a pen stroke that
     * misses is popped and reported as rejected.
     */
    final void onPathDrawingFinished() {
        UndoRecord undoEvent;
        EraserLog.logInfo("DrawingView", "onPathDrawingFinished");
        if (this.brushType == BrushType.PEN && !this.colorKiller.hasMask()) {
            this.brush.reset();
            if (this.uiCallback != null) {
                this.uiCallback.onPenStrokeRejected();
            }
        } else if (this.brushType == BrushType.ERASER && !this.colorKiller.hasMask()) {
            PathController.PathRecord r = this.brush.getLastPath();
            this.brush.reset();
            undoEvent = new UndoRecord();
            undoEvent.type = 2;
            undoEvent.path = r;
            this.undoStack.add(undoEvent);
            this.resultCanvas.drawPath(r.path, r.paint);
        } else if (this.colorKiller.hasMask()) {
            PathController.PathRecord r = this.brush.getLastPath();
            // Eraser strokes skip the hit test; only pen strokes must overlap a non-transparent
            // mask pixel.
            boolean pathReadyToApply = this.brushType == BrushType.ERASER ? true : pathIntersectsMask(r.path, r.paint, this.paddingX, this.paddingY);
            if (pathReadyToApply) {
                undoEvent = new UndoRecord();
                undoEvent.type = 2;
                undoEvent.id = this.colorKillSession;
                this.undoStack.add(undoEvent);
                this.brush.drawLastPath(this.maskCanvas);
                // The updated mask goes beneath editorCache with DST_OVER, so overlay pixels
                // already there stay on top.
                this.editorCanvas.drawBitmap(this.colorKiller.getMask(), 0.0f, 0.0f, this.maskPaint);
                if (this.uiCallback != null) {
                    this.uiCallback.onColorKillStrokeApplied();
                }
            } else if (this.brushType == BrushType.PEN) {
                EraserLog.logInfo("DrawingView", "onPathDrawingFinished: skipping because path does NOT intersects with mask");
                this.brush.popPath();
                if (this.uiCallback != null) {
                    this.uiCallback.onPenStrokeRejected();
                }
            }
        }
    }

    private void setState(State newState) {
        EraserLog.logInfo("DrawingView", "setState: state=%s, prev=%s", newState, this.state);
        this.state = newState;
    }

    final void onMaskChanged() {
        bindMaskCanvas();
    }

    /**
     * Removes records from the top of the stack while their id equals colorKillSession and stops
     * at the first other id. For example, ids [0, 3, 3] with session 3 leave [0]. Records whose id
     * was never assigned hold 0, the counter's starting value.
     */
    private void popColorKillUndoRecords() {
        EraserLog.logInfo("DrawingView", "popColorKillUndoRecords: stack size %d", this.undoStack.size());
        if (!this.undoStack.isEmpty()) {
            UndoRecord lastRecord = this.undoStack.get(this.undoStack.size() - 1);
            int count = 0;
            while (lastRecord != null) {
                if (lastRecord.id != this.colorKillSession) {
                    break;
                }
                count++;
                this.undoStack.remove(this.undoStack.size() - 1);
                lastRecord = this.undoStack.isEmpty() ? null : this.undoStack.get(this.undoStack.size() - 1);
            }
            EraserLog.logInfo("DrawingView", "popColorKillUndoRecords: popped %d records", count);
        }
    }

    /**
     * Rebuilds the mask and replays every brush path onto it. maskCanvas is rebound first so it
     * draws into whatever bitmap getMask now returns.
     */
    private void revertColorKill() {
        if (this.colorKiller.hasMask()) {
            this.colorKiller.reloadMask();
            bindMaskCanvas();
            this.brush.drawAll(this.maskCanvas);
        }
    }

    /**
     * Keeps the previous binding when there is no mask.
     */
    private void bindMaskCanvas() {
        if (this.colorKiller.getMask() != null) {
            this.maskCanvas.setBitmap(this.colorKiller.getMask());
        }
    }

    /**
     * Clears resultMask. If a snapshot exists, resultMask is replaced by a freshly decoded bitmap
     * and resultCanvas is rebound to it; otherwise the cleared bitmap stays.
     */
    private void restoreRedBuffer() {
        long t = System.currentTimeMillis();
        this.resultMask.eraseColor(0);
        if (this.redBufferSnapshot != null) {
            BitmapHelper.recycleBitmap(this.resultMask);
            this.resultMask = BitmapHelper.decodeBitmap(this.redBufferSnapshot);
            this.resultCanvas.setBitmap(this.resultMask);
            EraserLog.logInfo("DrawingView", "restoreRedBuffer: finished in %d ms", System.currentTimeMillis() - t);
        }
    }

    /**
     * Folds the newest record into the snapshot chain. A record without savedBuffer that is not
     * type 1 or 3 takes the current snapshot as its savedBuffer, which is the state before it, and
     * resultMask is compressed as the new snapshot. For example, snapshot S0 with stroke B on top
     * gives B.savedBuffer = S0 and a new current snapshot S1. A second call finds the buffer set
     * and does nothing.
     */
    final void compressLastRedBuffer() {
        EraserLog.logInfo("DrawingView", "compressLastRedBuffer");
        if (!this.undoStack.isEmpty()) {
            UndoRecord lastRecord = this.undoStack.get(this.undoStack.size() - 1);
            if (lastRecord.savedBuffer == null) {
                switch (lastRecord.type) {
                    case 1:
                    case 3:
                        return;
                    default:
                        lastRecord.savedBuffer = this.redBufferSnapshot;
                        this.redBufferSnapshot = BitmapHelper.compressBitmap(this.resultMask);
                        EraserLog.logInfo("DrawingView", "compressLastRedBuffer: finished");
                        return;
                }
            }
        }
    }

    /**
     * maskPaint and dstOverPaint use DST_OVER, so what they draw lands behind existing pixels.
     * colorKillPaint uses SRC_ATOP, so it draws only where the destination already has alpha. The
     * overlay, color-kill and editor paints share alpha 180.
     */
    private void initPaints() {
        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        setBrushType(BrushType.PEN);
        this.photoPaint = new Paint(Paint.DITHER_FLAG);
        this.photoPaint.setAntiAlias(false);
        this.overlayPaint = new Paint();
        this.overlayPaint.setAlpha(180);
        this.overlayPaint.setAntiAlias(false);
        this.colorKillPaint = new Paint();
        this.colorKillPaint.setAlpha(180);
        this.colorKillPaint.setAntiAlias(false);
        this.colorKillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        this.dstOverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        this.editorPaint = new Paint();
        this.editorPaint.setAlpha(180);
        this.editorPaint.setAntiAlias(false);
        this.drawCachePaint = new Paint();
        this.drawCachePaint.setAntiAlias(false);
    }

    /**
     * Reports the brush's red path length only while a color-kill mask exists, otherwise 0.
     */
    public int getColorKillRedPathLength() {
        if (this.colorKiller.hasMask()) {
            return this.brush.getRedPathLength();
        }
        return 0;
    }

    public int getColorKillerMode() {
        return this.colorKillerMode;
    }

    public Bitmap getDrawCache() {
        return this.drawCache;
    }

    public Matrix getInvertedDrawMatrix() {
        return this.invertedDrawMatrix;
    }

    public int getPaddingX() {
        return this.paddingX;
    }

    public int getPaddingY() {
        return this.paddingY;
    }

    public float getPenStrokeWidth() {
        return dipToPixelWidth(50.0f);
    }

    public Bitmap getPhoto() {
        return this.photo;
    }

    /**
     * Maps photoBounds through photoMatrix to get the displayed size; (rotation / 90) % 2 is
     * non-zero for 90 and 270. When rotated, the photo width over the displayed height is
     * returned. Otherwise the result is displayed width over photo width or its inverse, whichever
     * is at least 1: a photo 1000 wide shown 250 wide gives 4, and shown 2000 wide gives 2.
     */
    public float getPhotoScale() {
        RectF src = new RectF(this.photoBounds);
        this.photoMatrix.mapRect(src);
        if ((this.photoRotation / 90) % 2 != 0) {
            return ((float) this.photoWidth) / src.height();
        }
        return Math.max(((float) this.photoWidth) / src.width(), src.width() / ((float) this.photoWidth));
    }

    public Bitmap getResultMask() {
        return this.resultMask;
    }

    public State getState() {
        return this.state;
    }

    /**
     * Moves from pixel picking to area painting. Other states are kept, but the pen is still
     * selected and the caches rebuilt.
     */
    public void finishColorKillPixel() {
        if (this.state == State.COLOR_KILL_PIXEL) {
            setState(State.COLOR_KILL_AREA);
        }
        setBrushType(BrushType.PEN);
        buildEditorCache();
    }

    /**
     * Enters area mode with the eraser, whatever the current state.
     */
    public void startColorKillEraser() {
        setState(State.COLOR_KILL_AREA);
        setBrushType(BrushType.ERASER);
        buildEditorCache();
    }

    /**
     * Opens a new session id before switching to pixel picking, so commitColorKill can tell this
     * session's records from older ones.
     */
    public void startColorKillPixel() {
        EraserLog.logInfo("DrawingView", "startColorKillPixel");
        this.colorKillSession++;
        enableColorKiller();
    }

    /**
     * On an empty stack only unavailability is reported. Otherwise the start is reported and
     * RefreshTask is queued on the color killer's work handler rather than run inline.
     */
    public void undo() {
        EraserLog.logInfo("DrawingView", "undo: stack %d", this.undoStack.size());
        if (this.undoStack.isEmpty()) {
            if (this.uiCallback != null) {
                this.uiCallback.onUndoUnavailable();
            }
            return;
        }
        if (this.uiCallback != null) {
            this.uiCallback.onUndoStarted();
        }
        this.colorKiller.getWorkHandler().post(new RefreshTask(this));
    }

    /**
     * Fills with color -1 (opaque white), then paints drawCache and the eraser overlay under
     * photoMatrix. save and restore keep the matrix off anything drawn later. Nothing is drawn
     * before a photo is loaded.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.photoLoaded) {
            canvas.drawColor(-1);
            canvas.save();
            canvas.concat(this.photoMatrix);
            canvas.drawBitmap(this.drawCache, (float) this.paddingX, (float) this.paddingY, this.drawCachePaint);
            this.overlayRenderer.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        EraserLog.logInfo("DrawingView", "onSizeChanged: w=%d, h=%d", w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * COLOR_ERASER is left only when PEN or ERASER is picked; from a color-kill state those
     * choices keep the state. SMART_ERASER throws before brushType changes. invalidate is called
     * both before and after the change.
     */
    public void setBrushType(BrushType type) {
        EraserLog.logInfo("DrawingView", "setBrushType: type=%s", type);
        invalidate();
        if (this.state == State.COLOR_ERASER) {
            switch (type) {
                case PEN:
                case ERASER:
                    setState(State.SIMPLE_EDIT);
                    break;
            }
        }
        switch (type) {
            case PEN:
                this.brush.setPenType(1);
                break;
            case ERASER:
                this.brush.setPenType(2);
                break;
            case COLOR_KILLER:
                setState(State.COLOR_KILL_PIXEL);
                break;
            case SMART_ERASER:
                throw new Error("NOT implemented");
        }
        this.brushType = type;
        invalidate();
    }

    public void setColorKillerMode(int mode) {
        this.colorKillerMode = mode;
    }

    public void setColorKillerUiCallback(ColorKillUiCallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnEditEventListener(OnEditEventListener listener) {
        this.editListener = listener;
    }

    /**
     * The photo's rotation in degrees (0, 90, 180 or 270).
     */
    public int getPhotoRotation() {
        return this.photoRotation;
    }

    /**
     * Set this before setPhoto, which reads the rotation to build photoMatrix, the buffer sizes
     * and the scale. The value is also passed on through overlayRenderer.setStrokeWidth.
     */
    public void setPhotoRotation(int rotation) {
        this.photoRotation = rotation;
        this.overlayRenderer.setStrokeWidth(rotation);
    }

    /**
     * A null mask marks the photo as not loaded, which stops touch handling and drawing.
     */
    public void setResultMask(Bitmap resultMask) {
        this.resultMask = resultMask;
        if (resultMask == null) {
            this.photoLoaded = false;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        EraserLog.logInfo("DrawingView", "setTouchEnabled: %b", enabled);
        this.touchEnabled = enabled;
    }

    /**
     * Grows the path's bounds by half the stroke width, shifts them by the padding into mask
     * coordinates, and scans that rectangle for any non-zero mask pixel, skipping rows and columns
     * outside the mask. For example, bounds 10..20 with stroke width 8 become 6..24. The whole
     * mask is copied into an int array first, so the cost grows with the mask size, not only the
     * rectangle.
     */
    private boolean pathIntersectsMask(Path p, Paint paint, int dx, int dy) {
        Bitmap mask = this.colorKiller.getMask();
        RectF r = new RectF();
        float strokeHalf = paint.getStrokeWidth() / 2.0f;
        p.computeBounds(r, true);
        r.union(r.left - strokeHalf, r.top - strokeHalf, r.right + strokeHalf, r.bottom + strokeHalf);
        int[] pixels = new int[(mask.getWidth() * mask.getHeight())];
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int left = ((int) r.left) - dx;
        int top = ((int) r.top) - dy;
        int right = ((int) r.right) - dx;
        int bottom = ((int) r.bottom) - dy;
        int x = left;
        while (x <= right) {
            if (x >= 0 && x < mask.getWidth()) {
                int y = top;
                while (y <= bottom) {
                    if (y >= 0 && y < mask.getHeight() && pixels[(mask.getWidth() * y) + x] != 0) {
                        return true;
                    }
                    y++;
                }
            }
            x++;
        }
        return false;
    }

    /**
     * Back to plain editing with the pen.
     */
    public void setSimpleEditMode() {
        setState(State.SIMPLE_EDIT);
        setBrushType(BrushType.PEN);
    }

    /**
     * Builds a new bitmap each call, owned by the caller.
     */
    public Bitmap getRotatedPhoto() {
        return rotatePhotoBitmap(this.photo);
    }

    public boolean canUndo() {
        return !this.undoStack.isEmpty();
    }

    public boolean isPhotoLoaded() {
        return this.photoLoaded;
    }

    public boolean isPenOrEraser() {
        return this.brushType == BrushType.ERASER || this.brushType == BrushType.PEN;
    }

    public boolean hasColorKillMask() {
        return this.colorKiller.getMask() != null;
    }

    /**
     * Disables touch and releases the helpers and bitmaps. colorKiller is set to null, so methods
     * that reach it, setPhoto included, must not be called afterwards.
     */
    public void recycle() {
        EraserLog.logInfo("DrawingView", "recycle");
        this.touchEnabled = false;
        if (this.colorKiller != null) {
            this.colorKiller.release();
            this.colorKiller = null;
        }
        BitmapHelper.recycleBitmap(this.editorCache);
        this.editorCache = null;
        if (this.editorCanvas != null) {
            this.editorCanvas.setBitmap(null);
            this.editorCanvas = null;
        }
        BitmapHelper.recycleBitmap(this.resultMask);
        this.resultMask = null;
        if (this.resultCanvas != null) {
            this.resultCanvas.setBitmap(null);
            this.resultCanvas = null;
        }
        if (this.overlayRenderer != null) {
            this.overlayRenderer.release();
            this.overlayRenderer = null;
        }
        if (this.drawCache != null) {
            this.drawCacheCanvas.setBitmap(null);
            BitmapHelper.recycleBitmap(this.drawCache);
            this.drawCache = null;
        }
        BitmapHelper.recycleBitmap(this.colorKillBuffer);
        if (this.colorKillCanvas != null) {
            this.colorKillCanvas.setBitmap(null);
        }
        this.colorKillBuffer = null;
        this.photoLoaded = false;
    }

    /**
     * Drops all history. If the photo came with an initial result, resultMask is restored from it;
     * otherwise resultMask becomes null, resultCanvas is unbound and the photo counts as not loaded.
     */
    public void resetToOriginal() {
        this.colorKiller.clearStack();
        this.brush.clearPaths();
        this.undoStack.clear();
        // The snapshot chain restarts from the initial snapshot, which is null when setPhoto got
        // no result.
        this.redBufferSnapshot = this.initialRedBuffer;
        if (this.initialRedBuffer != null) {
            BitmapHelper.recycleBitmap(this.resultMask);
            this.resultMask = BitmapHelper.decodeBitmap(this.initialRedBuffer);
            this.resultCanvas.setBitmap(this.resultMask);
            return;
        }
        BitmapHelper.recycleBitmap(this.resultMask);
        this.resultMask = null;
        this.resultCanvas.setBitmap(null);
        this.photoLoaded = false;
    }

    /**
     * Switches to pixel picking without opening a new session; startColorKillPixel is the path
     * that also advances the session.
     */
    public void enableColorKiller() {
        setBrushType(BrushType.COLOR_KILLER);
        buildEditorCache();
    }

    /**
     * Restores resultMask to the record's pre-step snapshot and makes that snapshot current. A
     * record without one leaves resultMask blank and the current snapshot null.
     */
    public void undoRecord(UndoRecord r) {
        long t = System.currentTimeMillis();
        this.resultMask.eraseColor(0);
        if (r.savedBuffer != null) {
            BitmapHelper.recycleBitmap(this.resultMask);
            this.resultMask = BitmapHelper.decodeBitmap(r.savedBuffer);
            this.resultCanvas.setBitmap(this.resultMask);
        }
        this.redBufferSnapshot = r.savedBuffer;
        EraserLog.logInfo("DrawingView", "undoRecord: finished in %d ms", System.currentTimeMillis() - t);
    }

    /**
     * Touches are ignored before a photo loads or while disabled. Gesture events go to zoom
     * handling and never reach the brush. Every other event is mapped into photo coordinates (sx,
     * sy), and the padding is removed to get the coordinates used by the color killer.
     */
    private boolean handleTouch(MotionEvent event) {
        if (!this.photoLoaded) {
            return false;
        }
        if (!this.touchEnabled) {
            return false;
        }
        if (this.zoomController.onTouchEvent(event)) {
            if (this.awaitingGestureStart) {
                resetTouchSession();
                this.awaitingGestureStart = false;
            }
            invalidate();
            return true;
        }
        this.awaitingGestureStart = true;
        float[] coords = new float[]{event.getX(), event.getY()};
        this.invertedDrawMatrix.mapPoints(coords);
        float sx = coords[0];
        float sy = coords[1];
        float xx = sx - ((float) this.paddingX);
        float xy = sy - ((float) this.paddingY);
        // The eraser overlay sees every non-gesture event, in every state, at the current zoom.
        this.overlayRenderer.setScale(this.zoomController.getScale());
        this.overlayRenderer.onTouch(event, sx, sy);
        if (this.state == State.COLOR_KILL_PIXEL) {
            this.colorKiller.onTouch(event, xx, xy);
            return true;
        }
        // Area mode with the pen needs a mask. Returning false on ACTION_DOWN also tells Android
        // this view takes no more of the gesture.
        if (this.state == State.COLOR_KILL_AREA && this.colorKiller.getMask() == null && this.brush.getPenType() == 1) {
            if (this.uiCallback != null) {
                this.uiCallback.onPenStrokeRejected();
            }
            return false;
        }
        // The edit listener is notified before the brush sees the event, including events the
        // brush then declines.
        if (this.editListener != null) {
            this.editListener.onEditEvent();
        }
        if (!this.brush.onTouch(event, sx, sy)) {
            return false;
        }
        if (isPenOrEraser()) {
            int action = event.getAction();
            // The color-kill scratch buffer is cleared only on down, so the preview builds up over
            // the whole stroke. Any other action rebuilds the full editor cache.
            if (this.brush.hasCurrentPath() && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    this.colorKillBuffer.eraseColor(0);
                }
                updateMaskPreview();
            } else {
                buildEditorCache();
            }
        } else {
            // Other brush types only need a repaint.
            invalidate();
            return true;
        }
        invalidate();
        return true;
    }

    /**
     * For example, 50 dp at density 2 and zoom 4 gives 100 / 4 = 25 pixels, so the stroke keeps
     * the same on-screen width at any zoom; the result is never below 1.
     */
    private float dipToPixelWidth(float dip) {
        return Math.max(1.0f, (dip * this.context.getResources().getDisplayMetrics().density) / this.zoomController.getScale());
    }

    /**
     * Builds the exported image. Width and height swap for 90 and 270. The translation moves the
     * rotated content back to positive coordinates: a 400x300 photo rotated 90 degrees spans x
     * from -300 to 0 and is shifted right by 300. The overlay is drawn first, then the photo with
     * SRC_OUT. That keeps photo pixels only where the overlay is transparent and removes the
     * overlay itself, so painted areas come out transparent.
     */
    private Bitmap rotatePhotoBitmap(Bitmap photo) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        if ((this.photoRotation / 90) % 2 != 0) {
            w = photo.getHeight();
            h = photo.getWidth();
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.eraseColor(0);
        Matrix matrix = new Matrix();
        matrix.setRotate((float) this.photoRotation);
        if (this.photoRotation == 90) {
            matrix.postTranslate((float) photo.getHeight(), 0.0f);
        } else if (this.photoRotation == 270) {
            matrix.postTranslate(0.0f, (float) photo.getWidth());
        } else if (this.photoRotation == 180) {
            matrix.postTranslate((float) photo.getWidth(), (float) photo.getHeight());
        }
        Canvas canvas = new Canvas(result);
        canvas.concat(matrix);
        Paint erasePaint = new Paint();
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(this.resultMask, 0.0f, 0.0f, null);
        if (this.colorKiller.getMask() != null) {
            // editorCache is cleared to act as scratch space for drawResult; drawCache, which
            // onDraw shows, is untouched.
            this.editorCache.eraseColor(0);
            this.brush.drawResult(canvas, this.editorCache, this.colorKiller.getMask());
        }
        canvas.drawBitmap(photo, 0.0f, 0.0f, erasePaint);
        return result;
    }

    /**
     * Bakes the color-kill work into resultMask. It clears resultMask, reloads the mask and
     * redraws the last snapshot, or starts blank without one. It then drops this session's
     * records, replays the trailing path records and draws the brush result through the mask. All
     * of the session's strokes become one type 3 record whose savedBuffer is the pre-commit
     * snapshot.
     */
    public void commitColorKill() {
        EraserLog.logInfo("DrawingView", "commitColorKill");
        long t = System.currentTimeMillis();
        this.resultMask.eraseColor(0);
        this.colorKiller.reloadMask();
        // With no snapshot, colorKillBuffer is borrowed as drawResult's scratch bitmap and
        // cleared. Otherwise the decoded snapshot serves as scratch and is recycled afterwards,
        // leaving colorKillBuffer alone.
        Bitmap backbuffer = this.colorKillBuffer;
        if (this.redBufferSnapshot != null) {
            backbuffer = BitmapHelper.decodeBitmap(this.redBufferSnapshot);
            this.resultCanvas.drawBitmap(backbuffer, 0.0f, 0.0f, null);
        } else {
            backbuffer.eraseColor(0);
        }
        popColorKillUndoRecords();
        drawRedPaths(this.resultCanvas);
        this.brush.drawResult(this.resultCanvas, backbuffer, this.colorKiller.getMask());
        if (this.redBufferSnapshot != null) {
            BitmapHelper.recycleBitmap(backbuffer);
        }
        this.colorKiller.reset();
        this.brush.reset();
        // Compressed before the record is pushed, and installed only after it, so savedBuffer
        // keeps the older snapshot.
        byte[] compressed = BitmapHelper.compressBitmap(this.resultMask);
        UndoRecord undoEvent = new UndoRecord();
        undoEvent.type = 3;
        undoEvent.savedBuffer = this.redBufferSnapshot;
        undoEvent.id = this.colorKillSession;
        this.undoStack.add(undoEvent);
        EraserLog.logInfo("DrawingView", "commitColorKill: pushed to stack. Stack size %d", this.undoStack.size());
        this.redBufferSnapshot = compressed;
        setSimpleEditMode();
        EraserLog.logInfo("DrawingView", "commitColorKill: finished in %d ms", System.currentTimeMillis() - t);
    }

    // Redraws the trailing run of path records at the top of the undo stack.
    private void drawRedPaths(Canvas canvas) {
        // Walks down from the top while records carry a path, so first ends at the lowest index of
        // that run. For example, [commit, p1, p2] gives first = 1 and draws p1, then p2. A top
        // record without a path means nothing is drawn.
        int first = -1;
        if (!this.undoStack.isEmpty()) {
            for (int k = this.undoStack.size() - 1; k >= 0 && this.undoStack.get(k).path != null; k--) {
                first = k;
            }
            if (first >= 0) {
                for (int k = first; k < this.undoStack.size(); k++) {
                    PathController.PathRecord rec = this.undoStack.get(k).path;
                    canvas.drawPath(rec.path, rec.paint);
                }
            }
        }
    }

    /**
     * Resets zoom and both matrices. resultMask and drawCache are created at the photo's size, and
     * resultMask is seeded from result, which is recycled here. photoMatrix gets rotation, then
     * the fit scale computed from the padded view size, then centering in the full view.
     */
    public void setPhoto(Bitmap photo, Bitmap result) {
        EraserLog.logInfo("DrawingView", "setPhoto: %s", photo);
        this.photoMatrix = new Matrix();
        this.invertedDrawMatrix = new Matrix();
        this.zoomController.reset();
        this.photoHeight = photo.getHeight();
        this.photoWidth = photo.getWidth();
        this.resultMask = BitmapHelper.createBlankBitmapCopy(photo);
        this.resultCanvas = new Canvas(this.resultMask);
        if (result != null) {
            this.resultCanvas.drawBitmap(result, 0.0f, 0.0f, null);
            result.recycle();
            this.redBufferSnapshot = BitmapHelper.compressBitmap(this.resultMask);
            this.initialRedBuffer = this.redBufferSnapshot;
        }
        this.drawCache = BitmapHelper.createBlankBitmapCopy(photo);
        this.drawCacheCanvas = new Canvas(this.drawCache);
        ThumbnailRenderer.applyRotation(this.photoMatrix, this.photoRotation, this.photoWidth, this.photoHeight);
        // These are 0 before layout, so the fit depends on the view already being measured.
        int contentHeight = getHeight();
        int contentWidth = getWidth();
        int photoWidth = photo.getWidth();
        int photoHeight = photo.getHeight();
        this.photoBounds = new RectF(0.0f, 0.0f, (float) photoWidth, (float) photoHeight);
        if ((this.photoRotation / 90) % 2 != 0) {
            int temp = photoWidth;
            photoWidth = photoHeight;
            photoHeight = temp;
        }
        float fitScale = ThumbnailRenderer.computeScale((float) (contentWidth - (this.padding.paddingLeft + this.padding.paddingRight)), (float) (contentHeight - (this.padding.paddingTop + this.padding.paddingBottom)), (float) photoWidth, (float) photoHeight);
        this.zoomController.setScale(fitScale);
        this.photoMatrix.postScale(fitScale, fitScale);
        // The centering offset is (view size - scaled photo size) / 2 with integer division. For
        // example, a scaled width of 600 in a 1000-wide view gives 200.
        this.photoMatrix.postTranslate((float) ((contentWidth - ((int) (((float) photoWidth) * fitScale))) / 2), (float) ((contentHeight - ((int) (((float) photoHeight) * fitScale))) / 2));
        this.photoMatrix.invert(this.invertedDrawMatrix);
        this.photo = photo;
        this.paddingY = 0;
        this.paddingX = 0;
        // The minimum zoom uses the same computeScale on half the view's width and height.
        this.zoomController.setMinScale(ThumbnailRenderer.computeScale((float) (contentWidth / 2), (float) (contentHeight / 2), (float) photoWidth, (float) photoHeight));
        this.colorKiller.updateBounds();
        this.overlayRenderer.initEraser();
        EraserLog.logInfo("DrawingView", "setPhoto: w=%d, h=%d, rot=%d", photoWidth, photoHeight, this.photoRotation);
        this.photoLoaded = true;
        // The scratch buffer uses the photo's unrotated width and height, the same as
        // resultMask.
        this.colorKillBuffer = BitmapHelper.createBlankBitmap(this.photoWidth, this.photoHeight);
        this.colorKillCanvas = new Canvas(this.colorKillBuffer);
        buildEditorCache();
        requestLayout();
        invalidate();
    }

    /**
     * The insets are read only by setPhoto, so they take effect at its next call.
     */
    public void setPaddingRect(int pL, int pT, int pR, int pB) {
        this.padding = new Padding(pL, pT, pR, pB);
    }

    public int getMaskColor() {
        return 0xb4ffff00;
    }
}
