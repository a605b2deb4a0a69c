/*
 * Stores values by key in a map, while a Stack records the keys in insertion order and is read as
 * a queue, so removeOldest takes element 0. The first put for a key wins and later puts with that
 * key are ignored.
 */
package app.runtime;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ObjectCache {
    private Map<Object, Object> map = new LinkedHashMap<Object, Object>();
    private Stack<Object> order = new Stack<Object>();

    public void put(Object key, Object value) {
        if(map.containsKey(key)) return;
        map.put(key, value);
        order.push(key);
    }

    public int size() {
        return order.size();
    }

    public Object removeOldest() {
        // Vector.firstElement throws NoSuchElementException when the cache is empty.
        Object key = order.firstElement();
        Object item = map.get(key);
        map.remove(key);
        order.removeElementAt(0);
        return item;
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * Returns the internal order list itself, oldest key first.
     */
    public List<Object> keys() {
        return order;
    }
}
