/*
 * Runs caller-supplied callbacks over lists and collections. One ItemAction or ItemPredicate
 * instance is reused for every element: each element is written into its public item field (and
 * index, in forEachIndexed) just before run() or condition() is called. The callback therefore
 * reads the current element from its own fields, and after a call item still holds the last
 * element visited.
 */
package app.collections;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListUtils {

	/**
	 * Walks the collection with its iterator, so any Collection works; index is not set here and
	 * keeps its previous value.
	 */
	public static final <T> void forEach(Collection<T> collection, ItemAction<T> action) {
		Iterator<T> i = collection.iterator();
		while (i.hasNext()) {
			action.item = i.next();
			action.run();
		}
	}

	/**
	 * Returns the first element matching the given {@link ItemPredicate}.
	 */
	@Nullable
	public static <T> T find(List<T> list, ItemPredicate<T> predicate) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			// Returning predicate.item yields the element itself, so null comes back both when
			// nothing matches and when the matching element is null.
			predicate.item = list.get(i);
			boolean satisfied = predicate.condition();
			if (satisfied) {
				return predicate.item;
			}
		}

		return null;
	}

	@Nullable
	public static final <T> int findLastIndex(List<T> list, ItemPredicate<T> predicate) {
		if (list.isEmpty()) return -1;
		// Scans from the end, so among several matches the highest index wins.
		for (int i = list.size() - 1; i >= 0; --i) {
			predicate.item = list.get(i);
			if (predicate.condition()) {
				return i;
			}
		}
		return -1;
	}

	@Nullable
	public static final <T> int findIndex(List<T> list, ItemPredicate<T> predicate) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			predicate.item = list.get(i);
			if (predicate.condition()) {
				return i;
			}
		}
		return -1;
	}

	public static final <T> void forEachIndexed(List<T> list, ItemAction<T> action) {
		int n = list.size();
		for (int i = 0; i < n; i++) {
			action.item = list.get(i);
			action.index = i;
			action.run();
		}
	}

	public static final <T> List<T> filter(List<T> list, ItemPredicate<T> predicate) {
		// Presized to the input size; matching elements keep their original order.
		List<T> result =  new ArrayList<>(list.size());
		int n = list.size();
		for (int i = 0; i < n; i++) {
			predicate.item = list.get(i);
			if (predicate.condition()) {
				result.add(predicate.item);
			}
		}

		return result;
	}

	public static abstract class ItemAction <E> implements Runnable {
		public E item;
		public int index = -1;

		public E getItem() {
			return item;
		}
	}

	public static abstract class ItemPredicate<E> {
		public E item;

		public E getItem() {
			return item;
		}

		protected abstract boolean condition();
	}
}
