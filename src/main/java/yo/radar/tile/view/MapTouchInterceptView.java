/*
 * Reports taps on map content to a TouchListener while never taking the gesture away from the
 * child views. On a down, the listener decides whether the touch hit something; if it did, the
 * down point is saved. A later move of at least the system touch slop on either axis cancels the
 * tap. On the up, a tap that is still live is passed to the listener's onTouchUp. Every call
 * returns false, so children keep receiving the full event stream.
 */
package yo.radar.tile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import app.display.Point2;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

public class MapTouchInterceptView extends FrameLayout {

    public static final String tag = AppConstants.TAG_PREFIX + "::MapTouchInterceptView";

    /**
     * True from a down the listener accepted until the finger drifts past the slop; an up does not
     * clear it, the next down overwrites it.
     */
    private boolean intercepting;

    /**
     * Set whenever intercepting becomes true, so the move branch can read it without a null check.
     */
    private Point2 downPoint;

    private TouchListener tileProvider;

    /**
     * Slop distance in pixels, already scaled for screen density by ViewConfiguration.
     */
    private int touchSlop;

    public MapTouchInterceptView(Context context) {
        super(context);
        initTouchSlop();
    }

    public MapTouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public MapTouchInterceptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop() {
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    private void resetInterceptionStatus() {
        DebugLog.verbose(tag, "resetInterceptionStatus");
        intercepting = false;
        downPoint = null;
    }

    public TouchListener getTouchTileProvider() {
        return tileProvider;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener nothing is tracked and the gesture passes straight through.
        if (tileProvider == null) { return false; }

        // getAction() keeps the pointer index bits, so secondary-pointer events fall to the
        // default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                intercepting = tileProvider.onTouchDown(ev);
                if (intercepting) {
                    downPoint = new Point2(ev.getX(), ev.getY());
                    DebugLog.verbose(tag, "onInterceptTouchEvent: tile hit");
                }
            } break;
            case MotionEvent.ACTION_MOVE: {
                if (intercepting) {
                    float dx = Math.abs(ev.getX() - downPoint.x);
                    float dy = Math.abs(ev.getY() - downPoint.y);
                    // Moving a touch slop or more along either axis from the down point turns
                    // the gesture into a drag, and the tap is dropped.
                    if( dx >= touchSlop || dy >= touchSlop ) {
                        DebugLog.verbose(tag, "onTouch: tile touch cancel");
                        resetInterceptionStatus();
                    }
                }
            } break;
            case MotionEvent.ACTION_UP: {
                if (intercepting) {
                    DebugLog.verbose(tag, "onTouch: tile click performed");
                    tileProvider.onTouchUp(ev);
                }
            } break;
            default:
        }

        // Never consuming keeps the map fully interactive; this view only observes.
        return false;
    }

    public void setMapTouchInterceptionListener(TouchListener tileProvider) {
        this.tileProvider = tileProvider;
    }

}
