/*
 * Works with SingleEventObserver through the shared pending map: observe registers a wrapper with
 * a cleared flag, setValue raises every flag, and the wrapper clears its flag as it delivers, so
 * LiveData re-sending the last value on reactivation is dropped.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

// delivers each value set once to every observer, keyed by the observer's toString()
public class SingleEventLiveData<T> extends MutableLiveData<T> {

    Map<String, Boolean> pending = new HashMap<>();

    @Override
    @MainThread
    public void observe(LifecycleOwner owner, Observer<T> observer) {
        hasActiveObservers();

        pending.put(observer.toString(), false);
        super.observe(owner, new SingleEventObserver(this, observer));
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        // Flags must be raised before super.setValue, because the wrappers read them during its
        // dispatch.
        for (String key : pending.keySet()) {
            pending.put(key, true);
        }
        super.setValue(value);
    }

}
