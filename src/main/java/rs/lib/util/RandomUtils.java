/*
 * Random helpers built on Math.random(): floats and ints within ranges, indexes into arrays, and
 * weighted picks. The *At variants take a fixed fraction in [0, 1) instead of a random one, so a
 * result can be reproduced, e.g. from getMinuteIntervalSeed.
 */
package rs.lib.util;

import app.runtime.AppLog;
import app.runtime.FloatRange2;

import java.util.List;

public class RandomUtils {

	/**
	 * For given local time and given minute interval returns seed in range [0, 1) which value between
	 * all intervals in local day range.
	 */
	public static float getMinuteIntervalSeed(long date, float interval) {
		// Milliseconds past the last whole day become minutes; a negative date gives a negative
		// seed, which is logged.
		float mindt = (date % 86400000) / 60000.0f;
		double r = (mindt / interval);
		
		// E.g. interval 30 at 13:45 into the day: 825 / 30 = 27.5, floor 27, then 27 / 48 =
		// 0.5625; every moment in the same interval gets the same seed.
		r = Math.floor(r);
		// Divides by the number of intervals per day, so the seed spreads over [0, 1).
		r /= (24 * 60) / interval;
		
		float rr = (float)r;
		if (rr < 0 || rr > 1) AppLog.error("getMinuteIntervalSeed(), unexpected seed value, seed = " + rr);
		return rr;
	}
	
	public static float randomFloatInRange(FloatRange2 r) {
		float at = Float.NaN;
		return randomFloatInRangeAt(r, at);
	}

	public static float randomFloatInRangeAt(FloatRange2 r, float at) {
		float val;
		
		if(Float.isNaN(at)) {
			val = (float)Math.random();
		}
		else {
			val = at;
		}
		
		val = r.getMin() + val * (r.getMax() - r.getMin());
		return val;
	}

	public static float randomFloat(float min, float max) {
		return randomFloatAt(min, max, Float.NaN);
	};
	
	public static float randomFloatAt(float min, float max, float at) {
		float f;
		if(Float.isNaN(at)) {
			f = (float)Math.random();
		}
		else {
			f = at;
		}
		return min + (max - min) * f;
	};
	
	public static int randomInt(int min, int max) {
		return randomIntAt(min, max, Float.NaN);
	};
	
	public static int randomIntAt(int min, int max, float at) {
		// Using max + 1 with floor makes max reachable: 1..6 maps to [1, 7), and at = 0.5 gives 4.
		float x = randomFloatAt(min, max + 1, at);
		return (int)Math.floor(x);
	}

	public static long randomLength(FloatRange2 l) {
		return randomLong((long)l.getMin(), (long)l.getMax());
	}
	
	public static int randomLong(long min, long max) {
		return randomLongAt(min, max, Float.NaN);
	};
	
	public static int randomLongAt(long min, long max, float at) {
		float x = randomFloatAt(min, max + 1, at);
		return (int)Math.floor(x);
	}

	public static String pickRandomString(String[] arr) {
		int i = randomObjectIndex(arr);
		return arr[i];
	}
	
	public static int randomObjectIndex(Object[] arr) {
		return (int)Math.floor(Math.random() * arr.length);
	}
	
	public static int randomIntIndex(int[] arr) {
		return (int)Math.floor(Math.random() * arr.length);
	}
	
	public static int randomWeightedIndex(float[] chances) {
		return randomWeightedIndexOfTotal(chances, Float.NaN);
	};

	public static int randomWeightedIndexOfTotal(float[] chances, float total) {
		if(Float.isNaN(total)) {
			total = 0;
		for(float chance : chances) total += chance;
		}
		double val = Math.random();
		float r = (float)(val * total);
		// Chances {1, 3} with total 4 and a random 0.5 give r = 2; subtracting 1 leaves 1,
		// subtracting 3 leaves -1, so index 1 is chosen.
		for(int i = 0, n = chances.length; i < n; i++){
			float chance = chances[i];
			r -= chance;
			if(r <= 0) return i;
		}		
		// Reached only when float rounding, or a given total above the real sum, leaves r
		// positive.
		return chances.length - 1;
	}

	public static Object pickObject(Object[] arr) {
		return arr[randomObjectIndex(arr)];
	}
	
	public static Object pickWeighted(List<WeightedItem> a) {
		float total = Float.NaN;
		return pickWeightedWithTotal(a, total);
	}
	
	public static Object pickWeightedWithTotal(List<WeightedItem> a, float total) {
		if(Float.isNaN(total)) {
			total = 0;
			for(int i = 0, n = a.size(); i < n; i++){
				WeightedItem item = a.get(i);
				total += item.probability;
			}
		}
		float r = (float)(Math.random() * total);
		String s = "";
		WeightedItem f = null;
		for(int i = 0, n = a.size(); i < n; i++){
			f = a.get(i);
			r -= f.probability;
			s += i + ", probabilityCode=" + f + ", r=" + r + "\n";
			// The chosen item's code is run and its result returned.
			if(r <= 0) return f.code.run();
		}
		// If r never reaches 0, as with an empty list or a total larger than the probabilities add
		// up to, the step log built above goes into the exception.
		throw new IllegalThreadStateException("sum=" + total + ", r=" + r + ", a.size()=" + a.size() + ", log...\n" + s);
	}
	
	public static String pickString(String[] arr) {
		return arr[randomStringIndex(arr)];
	}
	
	public static int randomStringIndex(String[] s) {
		return (int)Math.floor(Math.random() * s.length);
	}

	public static int pickInt(int[] arr) {
		return arr[randomIntIndex(arr)];
	}
	
}
