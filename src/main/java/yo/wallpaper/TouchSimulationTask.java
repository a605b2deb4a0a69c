/*
 * Simulates a tap at the stored coordinates. It sends a down event and then an up event to the
 * renderer's stage, both stamped with the same time.
 */
package yo.wallpaper;

import android.view.MotionEvent;

import app.runtime.AppLog;

class TouchSimulationTask implements Runnable {
    final Wallpaper.WallpaperHost wallpaper;
    final int x;
    final int y;

    TouchSimulationTask(Wallpaper.WallpaperHost wallpaper, int x, int y) {
        this.wallpaper = wallpaper;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // A destroyed host throws in debug builds and is skipped otherwise; a missing stage skips
        // the tap.
        if (wallpaper.destroyed) {
            if (AppLog.debugEnabled) {
                throw new RuntimeException("myIsDestroyed=true");
            }
            return;
        }
        if (wallpaper.getRenderer().getStage() == null) {
            return;
        }
        long timeMillis = System.currentTimeMillis();
        MotionEvent e = wallpaper.createTouchEvent(MotionEvent.ACTION_DOWN, x, y, timeMillis);
        wallpaper.getRenderer().getStage().dispatchTouch(e, timeMillis);
        // Each event is recycled right after dispatch, so the stage must not keep a reference to
        // it.
        e.recycle();
        e = wallpaper.createTouchEvent(MotionEvent.ACTION_UP, x, y, timeMillis);
        wallpaper.getRenderer().getStage().dispatchTouch(e, timeMillis);
        e.recycle();
    }
}
