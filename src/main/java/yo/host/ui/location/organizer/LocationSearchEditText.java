/*
 * Implements an AppCompat edit text that reports the back key pressed while the soft keyboard is
 * up to an optional listener, along with its current text.
 */
package yo.host.ui.location.organizer;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class LocationSearchEditText extends AppCompatEditText {
    private ImeBackListener imeBackListener;

    public LocationSearchEditText(Context context) {
        super(context);
    }

    public LocationSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocationSearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Both the press and release pass through, but only the release calls the listener, so one
        // back press gives one callback.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && imeBackListener != null) {
                this.imeBackListener.onImeBack(LocationSearchEditText.this,
                        LocationSearchEditText.this.getText().toString());
            }
        }
        // The event is then dispatched normally whether or not a listener was called.
        return super.dispatchKeyEvent(event);
    }

    /**
     * A single listener is kept; null disables the callback.
     */
    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        this.imeBackListener = listener;
    }

    public static abstract class ImeBackListener {
        public abstract void onImeBack(LocationSearchEditText editText, String text);
    }
}
