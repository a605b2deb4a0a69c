/*
 * Full overlay that shows a progress message over a translucent grey background and consumes every
 * touch, so the views beneath get none. init inflates view_progress into this frame and caches the
 * text view that setText updates.
 */
package yo.lib.valdero.ui.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.valdero.ColorIds;
import app2.LayoutIds;
import app2.ViewIds;

public class ProgressView extends FrameLayout implements View.OnTouchListener {
    private TextView progressText;

    public ProgressView(@NonNull Context context) {
        super(context);
        init();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.view_progress, this, true);
        // The touch listener returns true, so View dispatch consumes the event before onTouchEvent
        // runs.
        setOnTouchListener(this);
        setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.radar_grey_transparent));
        progressText = (TextView) findViewById(ViewIds.progress_text);
    }

    public void setText(String value) {
        progressText.setText(value);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps touches away from the inflated children as well.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
