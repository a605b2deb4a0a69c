/*
 * Keeps an ObjectCache to at most capacity entries by evicting the oldest keys before each insert.
 * Capacity stays 1 when the constructor gets a value below 1.
 */
package app.runtime;

public class BoundedCache extends ObjectCache {
    private int capacity = 1;

    public BoundedCache(int n) {
        if(n > 0) {
            setCapacity(n);
        }
    }

    @Override
    public void put(Object key, Object item) {
        // Caps evictions at 100 per put and logs an error if that cap is reached.
        int countdown = 100;
        while(size() >= capacity) {
            if(countdown-- <= 0) {
                AppLog.error("infinite loop in QueueCache");
                break;
            }
            removeOldest();
        }
        super.put(key, item);
    }

    public void setCapacity(int n) {
        if(n < 1) {
            AppLog.error("Unexpected n value, n=" + n);
            return;
        }
        capacity = n;
    }
}
