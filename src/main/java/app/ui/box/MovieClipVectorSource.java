/*
 * Hands out sprite arrays from one original and counts the holders. An acquire that raises the
 * count to 1 returns the original array itself, and every further acquire returns a fresh deep
 * copy made by MovieClipCloner. release only lowers the count. dispose disposes the originals
 * alone, and after it acquire throws.
 */
package app.ui.box;

import app.display.AnimatedSprite;
import app.runtime.AppLog;

public class MovieClipVectorSource {
	
    public interface ReadyCallback {
        public void onReady(MovieClipVectorSource mcSource);
    }

	private AnimatedSprite[] original;	
	private int refCount = 0;	

	public MovieClipVectorSource(AnimatedSprite[] value) {
		original = value;
		
		if (original == null)
			throw new RuntimeException("myOriginal is null");
	}

	public void dispose() {
		refCount = 0;
		
		if (original == null)
			return;
		
		for (int i = 0; i < original.length; i++)
			original[i].dispose();
			
		original = null;
	}

	public void release() {
		if (refCount == 0) {
			AppLog.error("MovieClipVectorSource.release(), myCounter = 0");
			return;
		}
		
		refCount--;
	}

	public AnimatedSprite[] acquire() {
		refCount++;
		
		if (original == null)
			throw new RuntimeException("myOriginal is null");
		
		if (refCount == 1)
			return original;
        else
        	return MovieClipCloner.cloneArray(original);
	}
}
