/*
 * Wrapper installed by SingleEventLiveData; on each change it looks up its delegate's flag by
 * toString() and, only when the key exists and is true, clears it and passes the value on, so an
 * unregistered key delivers nothing.
 */
package yo.host.ui.landscape.viewmodel;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

class SingleEventObserver implements Observer {

    SingleEventObserver(SingleEventLiveData owner, Observer observer) {
        this.owner = owner;
        this.delegate = observer;
    }

    @Override
    public void onChanged(@Nullable Object value) {
        String key = delegate.toString();
        boolean pending = owner.pending.containsKey(key) && (Boolean) owner.pending.get(key);
        if (pending) {
            owner.pending.put(key, false);
            delegate.onChanged(value);
        }
    }

    final SingleEventLiveData owner;
    final Observer delegate;
}
