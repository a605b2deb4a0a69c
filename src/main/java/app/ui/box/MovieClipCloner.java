/*
 * Clones an array of sprites element by element through DisplayUtil.cloneDisplay; a null element
 * becomes a null entry after an error is logged.
 */
package app.ui.box;

import app.display.AnimatedSprite;

public class MovieClipCloner {

	public static AnimatedSprite[] cloneArray(AnimatedSprite[] original) {
		AnimatedSprite[] result = new AnimatedSprite[original.length];
		
		for (int i = 0; i < original.length; i++) {
			result[i] = (AnimatedSprite)DisplayUtil.cloneDisplay(original[i]);			
		}
		return result;
	}
	
}
