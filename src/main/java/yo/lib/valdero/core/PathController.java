/*
 * Records finger strokes as Paths and keeps the committed ones as a stack of PathRecord entries
 * for undo and compositing. onTouch builds the in-progress path from DOWN and MOVE. On UP it
 * commits the path with a copy of the pen paint and pen type, but only if its bounds overlap the
 * photo rectangle, and it notifies the listener at start and end. setPenType switches the shared
 * pen paint between an opaque red SRC_ATOP pen (type 1) and a transparent SRC pen (type 2).
 * drawMask and drawResult composite strokes through a mask bitmap with DST_IN, and
 * getRedPathLength sums the size of type 1 strokes.
 */
package yo.lib.valdero.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.valdero.util.EraserLog;

public class PathController {

    public interface PathListener {

        void onStrokeStart();

        void onStrokeEnd();
    }

    /**
     * In-progress stroke; emptied after every ACTION_UP and by cancel or reset.
     */
    private final Path currentPath;
    /**
     * Committed strokes in drawing order; the last entry is what undo, popPath, drawLastPath and
     * getLastPath act on.
     */
    private List<PathRecord> paths = new ArrayList<PathRecord>();
    private final Paint penPaint;
    private final Paint eraserPaint;
    private final Paint maskPaint;
    private final Paint resultPaint;
    private final PorterDuffXfermode srcMode;
    private final Canvas scratchCanvas;
    private final DrawingView view;
    private int penType;
    private PathListener listener;

    /**
     * Snapshot of one committed stroke: pen type at commit time, its own copy of the paint, and
     * the path.
     */
    public static class PathRecord {
        public int type;
        public Paint paint;
        Path path;
    }

    public PathController(DrawingView view) {
        this.view = view;

        currentPath = new Path();

        eraserPaint = new Paint();
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        eraserPaint.setAntiAlias(false);

        penPaint = new Paint();
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        penPaint.setAntiAlias(false);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        resultPaint = new Paint();

        // some often used modes
        srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

        // drawing context
        scratchCanvas = new Canvas();
    }

    /**
     * Copies both the path and the pen paint, so later changes to penPaint (stroke width on the
     * next touch-down, colour in setPenType) don't alter strokes already recorded.
     */
    private void savePath() {
        EraserLog.logDebug("PathController", "onSavePath");

        PathRecord pr = new PathRecord();
        pr.path = new Path(currentPath);
        pr.paint = new Paint(penPaint);
        pr.type = penType;

        paths.add(pr);
        currentPath.reset();
    }

    /**
     * Compares the path's control-point bounds with the photo rectangle in view coordinates,
     * offset by the padding. RectF.intersect needs a positive overlap, so a stroke lying wholly
     * outside, or only touching an edge, is rejected.
     */
    private boolean isPathInside() {
        RectF boundsCurrent = new RectF();
        currentPath.computeBounds(boundsCurrent, false);
        RectF rectCanvas = new RectF(view.getPaddingX(), view.getPaddingY(), view.getPaddingX() + view.getPhoto().getWidth(), view.getPaddingY() + view.getPhoto().getHeight());
        return rectCanvas.intersect(boundsCurrent);
    }

    public boolean onTouch(MotionEvent e, float x, float y) {
        float strokeWidth = view.getPenStrokeWidth();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onStrokeStart();
                currentPath.moveTo(x, y);
                // The tiny relative line turns a tap without movement into a non-empty path with
                // nonzero bounds, so it passes the isEmpty and bounds checks on UP and draws as a
                // round-capped dot.
                currentPath.rLineTo(.1f, .1f);
                // Width is read from the view at each touch-down, so a width change applies from
                // the next stroke.
                penPaint.setStrokeWidth(strokeWidth);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath.isEmpty())
                    break;

                boolean pathWasInsideCanvas = isPathInside();
                if (!pathWasInsideCanvas) {
                    EraserLog.logInfo("PathController", "onTouchEvent: skipping path cause out of rect.");
                    // Discards the rejected current path; saved strokes are kept.
                    currentPath.reset();
                } else {
                    savePath();
                    if (listener != null && pathWasInsideCanvas) {
                        listener.onStrokeEnd();
                    }
                    currentPath.reset();
                }
                break;
            default:
                // Other actions, including ACTION_CANCEL, leave the path as it is and report the
                // event as not consumed.
                return false;
        }

        return true;
    }

    /**
     * Needs at least one committed stroke; with an empty stack paths.get(-1) throws
     * IndexOutOfBoundsException.
     */
    public void drawLastPath(Canvas canvas) {
        PathRecord rec = paths.get(paths.size() - 1);
        canvas.drawPath(rec.path, rec.paint);
    }

    public void drawCurrentPath(Canvas canvas) {
        canvas.drawPath(currentPath, penPaint);
    }

    /**
     * For each type 1 record it adds the stroke width, then the measured length, truncating to int
     * after each addition. Example: widths 20 and 10 with lengths 100.7 and 50.2 give 20, 120,
     * 130, then 180.
     */
    public int getRedPathLength() {
        EraserLog.logDebug("PathController", "getRedPathLength: stack size=%d", paths.size());

        if (paths.isEmpty())
            return 0;

        int result = 0;
        for (int i = 0; i < paths.size(); i++) {
            PathRecord path = paths.get(i);

            if (path.type == 1) {

                Path p = path.path;
                Paint paint = path.paint;
                float pathLength = new PathMeasure(p, false).getLength();
                result = (int) (result + paint.getStrokeWidth());
                if (pathLength > 0)
                    result += pathLength;
            }
        }

        EraserLog.logDebug("PathController", "getRedPathLength: result=%d", result);

        return result;
    }

    public boolean hasCurrentPath() {
        return !currentPath.isEmpty();
    }

    public void popPath() {
        EraserLog.logInfo("PathController", "popPathRecord");

        if (!paths.isEmpty())
            paths.remove(paths.size() - 1);
    }

    /**
     * Unlike clearPaths, also discards the in-progress stroke.
     */
    public void reset() {
        EraserLog.logInfo("PathController", "reset");
        paths.clear();
        currentPath.reset();
    }

    public void clearPaths() {
        paths.clear();
    }

    /**
     * Same effect as popPath, plus logging of the stack size.
     */
    public void undo() {
        EraserLog.logInfo("PathController", "undo: stack size %d", paths.size());
        if (paths.isEmpty()) {
            EraserLog.logInfo("PathController", "undo: nothing to do");
            return;
        }

        paths.remove(paths.size() - 1);
    }

    public int getPenType() {
        return penType;
    }

    /**
     * Same non-empty precondition as drawLastPath.
     */
    public PathRecord getLastPath() {
        return paths.get(paths.size() - 1);
    }

    /**
     * The in-progress stroke goes first, so committed strokes are painted over it in order.
     */
    public void drawAll(Canvas canvas) {
        canvas.drawPath(currentPath, penPaint);
        for (PathRecord path : paths) {
            canvas.drawPath(path.path, path.paint);
        }
    }

    /**
     * Draws the in-progress stroke with SRC, so a type 2 pen writes its transparent colour in
     * place instead of blending. For type 1 the mask is then applied with DST_IN, keeping canvas
     * pixels only where the mask has alpha.
     */
    public void drawMask(Canvas canvas, Bitmap mask) {
        // draw current path
        resultPaint.set(penPaint);
        resultPaint.setXfermode(srcMode);
        canvas.drawPath(currentPath, resultPaint);
        if (penType == 1)
            canvas.drawBitmap(mask, 0, 0, maskPaint);
    }

    public void cancel() {
        EraserLog.logInfo("PathController", "cancel");
        currentPath.reset();
    }

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    /**
     * Only types 1 and 2 change the paint; any other value is stored but leaves colour and mode as
     * they were. Committed strokes see the change only through the copy savePath makes.
     */
    public void setPenType(int type) {
        EraserLog.logInfo("PathController", "setPenType: type=%d", type);
        penType = type;
        switch (penType) {
            case 1:
                penPaint.setColor(0xffdc0000);
                penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                break;
            case 2:
                penPaint.setColor(Color.TRANSPARENT);
                penPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                break;
        }
    }

    /**
     * target is cleared to transparent, rebuilt from every committed stroke drawn with SRC, masked
     * by DST_IN and drawn onto canvas with the default paint. Type 2 strokes are also drawn
     * straight onto canvas with their transparent SRC paint, clearing those pixels before target
     * is laid on top. target must be mutable so a Canvas can wrap it.
     */
    public void drawResult(Canvas canvas, Bitmap target, Bitmap mask) {
        EraserLog.logInfo("PathController", "drawResult");
        // draw current result
        target.eraseColor(0);
        Canvas c = new Canvas(target);
        Paint p = new Paint();
        // draw all paths
        PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        for (PathRecord path : paths) {
            p.set(path.paint);
            p.setXfermode(srcMode);
            c.drawPath(path.path, p);
            if (path.type == 2)
                canvas.drawPath(path.path, path.paint);
        }

        // draw mask
        c.drawBitmap(mask, 0, 0, maskPaint);

        // draw everything
        canvas.drawBitmap(target, 0, 0, null);
    }
}
