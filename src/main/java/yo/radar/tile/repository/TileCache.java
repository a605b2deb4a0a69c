/*
 * Process-wide singleton TileStore that holds tile data in a concurrent map keyed by coordinates,
 * period and layer codes. Expiry is time based: setInitTime records when the current contents
 * started, keeping them if they are still within keepTime. clearWhenExpired either clears at once
 * or starts a Timer whose ClearTimerListener calls clearAll. setKeepTime should be called before
 * both, since a zero keep time makes every check expire.
 */
package yo.radar.tile.repository;

import android.support.annotation.Nullable;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.runtime.event.EventListener;
import rs.lib.util.Timer;
import yo.radar.overlay.TileKey;
import yo.radar.util.DebugLog;

public class TileCache implements TileStore
{
	private Map<String, TileData> tiles = new ConcurrentHashMap();
	private Timer timer;
	private long initTime;
	private long keepTime;
	private EventListener timerListener = new ClearTimerListener(this);
	private static TileCache instance;


	private TileCache()
	{

	}


	public static synchronized TileCache getInstance()
	{
		if(instance == null)
			instance = new TileCache();

		return instance;
	}


	public static String keyToString(TileKey key)
	{
		String zoomPeriod = key.getPeriod().toString();
		// Unlike the downloader's pending key, this includes the layer code and sub-code, so tiles
		// of layers with different codes get separate entries.
		return String.format(Locale.US, "%d_%d_%d_%s_%d_%d", key.getX(), key.getY(), key.getZoom(), zoomPeriod, key.getLayer().getCode(), key.getLayer().getSubCode());
	}


	@Override
	public synchronized void put(TileData tile)
	{
		String key = keyToString(tile.key);
		tiles.put(key, tile);
	}


	@Nullable
	@Override
	public synchronized TileData get(TileKey key)
	{
		String s = keyToString(key);
		return tiles.get(s);
	}


	public long getInitTime()
	{
		return initTime;
	}


	public int size()
	{
		return tiles.size();
	}


	public void setKeepTime(long millis)
	{
		DebugLog.verbose("TileCacheImpl", "setTileCacheKeepTime: %d", TimeUnit.MILLISECONDS.toSeconds(millis));
		this.keepTime = millis;
	}

	public void remove(TileKey key)
	{
		tiles.remove(keyToString(key));
	}

	public void clearAll()
	{
		DebugLog.verbose("TileCacheImpl", "clearCacheAndCancelTimer: items=%d", tiles.size());
		cancelClear();
		tiles.clear();
	}


	public void setInitTime(long ms)
	{
		DebugLog.verbose("TileCacheImpl", "setInitTime: initTime=%d, prev=%d", ms, this.initTime);
		// An initTime of 0 means unset. E.g. with keepTime 600000, a prior time of 1000 and a new
		// time of 400000, the delta of 399000 is within keepTime, so the contents and the old
		// start time stay; otherwise everything is cleared and the new time is taken.
		if(this.initTime != 0)
		{
			long delta = ms - this.initTime;
			boolean valid = delta < this.keepTime;
			DebugLog.verbose("TileCacheImpl", "setInitTime: cache valid=%b", valid);
			if(valid)
			{
				return;
			}

			clearAll();
		}

		initTime = ms;
	}


	public void clearWhenExpired()
	{
		long msFromInit = System.currentTimeMillis() - initTime;
		long timeLeft = keepTime - msFromInit;
		if(timeLeft <= 0L)
		{
			DebugLog.verbose("TileCacheImpl", "clearWhenExpired: clearing now ...");
			this.clearAll();
		} else
		{
			// When initTime lies in the future, msFromInit is negative and the full keepTime is
			// used as the delay.
			long expTimer = msFromInit > 0L ? keepTime - msFromInit : keepTime;
			DebugLog.verbose("TileCacheImpl", "clearWhenExpired: clear after %d sec", TimeUnit.MILLISECONDS.toSeconds(expTimer));
			this.timer = new Timer(expTimer, 1);
			this.timer.dispatcher.add(this.timerListener);
			this.timer.start();
		}

	}


	public void cancelClear()
	{
		DebugLog.verbose("TileCacheImpl", "cancelClear");
		if(this.timer != null)
		{
			DebugLog.verbose("TileCacheImpl", "cancelClear: stopping timer");
			this.timer.stop();
			this.timer.dispatcher.remove(this.timerListener);
			this.timer = null;
		}
	}


	public interface TileFilter
	{
		boolean matches(TileData tile);
	}


	public void removeMatching(TileFilter predicate)
	{
		// The concurrent map's key set can be iterated while entries are removed without a
		// ConcurrentModificationException.
		Set<String> strings = tiles.keySet();
		for(String k : strings)
		{
			TileData item = tiles.get(k);
			if(predicate.matches(item))
				tiles.remove(k);
		}
	}
}
