/*
 * Starts tile downloads through a RequestManager and reports each finished request once to a
 * DownloadListener, tracking in-flight requests in a map and a counter. setJobFactory and
 * setService must be called before downloading, and setService routes the manager's completions
 * into onJobFinished. Capabilities are fetched with a separate request for the configured layer,
 * and callers share one running request. cancelAll shuts the manager down and drops all later
 * results.
 */
package yo.radar.tile.repository;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.radar.data.model.RenderedTile;
import yo.radar.overlay.RadarSource;
import yo.radar.overlay.TileKey;
import yo.radar.overlay.TileSpec;
import yo.radar.cache.AbstractRequest;
import yo.radar.cache.RequestFactory;
import yo.radar.cache.RequestManager;
import yo.radar.cache.TileRequest;
import yo.radar.util.DebugLog;

public class TileDownloaderImpl implements TileDownloader
{
	private Map<String, TileRequest> pending = new ConcurrentHashMap<>();
	private RequestFactory jobFactory;
	private RadarSource layer;
	private RequestManager service;
	private AtomicInteger pendingCount = new AtomicInteger();

	volatile boolean cancelled;


	public TileDownloaderImpl()
	{
		layer = RadarSource.FORECA_PRECIP_FORECAST;
	}

	/**
	 * Omits the layer, so two keys that differ only in layer count as the same pending download.
	 */
	private static String keyToString(TileKey key)
	{
		String period = key.getPeriod().toString();
		return String.format(Locale.US, "%d_%d_%d_%s", key.getX(), key.getY(), key.getZoom(), period);
	}


	@Override public void download(TileKey key)
	{
		TileSpec spec = new TileSpec(key.getPeriod(), key.getZoom(), key.getLayer());

		TileRequest job = jobFactory.createTileRequest(key.getX(), key.getY(), spec);

		// The request is registered before it starts, so the completion handler can find its
		// entry.
		pending.put(keyToString(key), job);
		pendingCount.incrementAndGet();
		service.start(job);
	}


	public void cancelAll()
	{
		// cancelled is never set back to false, so every later completion and capabilities result
		// is dropped.
		cancelled = true;
		listener = null;
		service.shutdown();
		pending.clear();
		pendingCount.set(0);
	}


	private synchronized void onJobFinished(TileRequest job)
	{
		if(cancelled)
			return;

		String key = keyToString(job.getParams());
		// Requests that are not in the map, such as those cleared by cancelAll or a repeated
		// completion, are ignored, so the counter drops once per download.
		if(!pending.containsKey(key))
			return;

		pending.remove(key);
		pendingCount.decrementAndGet();

		// A negative count means completions have outnumbered starts, and this fails loudly.
		if(pendingCount.get() < 0)
			throw new RuntimeException("counter negative " + pendingCount.get());

		if(listener != null)
			listener.onDownloaded(job);

	}


	public boolean hasPending()
	{
		return pendingCount.get() > 0;
	}


	@Override public boolean isPending(TileKey key)
	{
		return pending.containsKey(keyToString(key));
	}


	private DownloadListener listener;
	@Override
	public void setListener(DownloadListener listener)
	{
		this.listener = listener;
	}

	public void setLayer(RadarSource layer)
	{this.layer = layer; }


	public void setService(RequestManager service)
	{
		this.service = service;
		this.service.setListener(new RequestManager.Listener()
		{
			@Override
			public void onRequestComplete(TileRequest request)
			{
				onJobFinished(request);
			}
		});
	}


	public void setJobFactory(RequestFactory jobFactory)
	{
		this.jobFactory = jobFactory;
	}


	AbstractRequest capsJob;


	@Override
	public void loadCapabilities(final TileCallback callback)
	{
		boolean loading = capsJob != null;
		DebugLog.verbose("TileDownloaderImpl", "loadCapabilities: capsLoading=%b", loading);
		// While a capabilities request is running, the callback is attached to the existing job
		// instead of starting a second request.
		if(loading)
		{
			final AbstractRequest runningJob = capsJob;
			runningJob.listeners.add(new EventListener()
			{
				@Override
				public void onEvent(Event event)
				{
					if(cancelled) return;
					// Uses the captured job rather than capsJob, which the job's own first
					// listener sets to null.
					callback.onTileReady((RenderedTile)runningJob.getData());
				}
			});
			return;
		}

		capsJob = jobFactory.createFetchRequest(this.layer);
		capsJob.listeners.add(new EventListener()
		{
			@Override
			public void onEvent(Event event)
			{
				RenderedTile result = (RenderedTile)capsJob.getData();
				// Cleared before the cancel check, so the next call starts a fresh request even
				// after cancellation.
				capsJob = null;
				if(cancelled) return;

				callback.onTileReady(result);
			}
		});


		capsJob.execute();
	}
}
