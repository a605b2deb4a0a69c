/*
 * JsonDownloadTask whose URL is fixed at construction from a WeatherRequest and YoServer's script
 * URL; the request is kept so whoever handles the result knows what was asked.
 */
package yo.lib.model.weather;

import android.net.Uri;

import app.json.JsonDownloadTask;

import java.util.Map;

import rs.lib.util.StringUtils;

import yo.lib.model.server.YoServer;

/**
 * Downloads the weather of one request from the weather server. The answer holds the weather
 * under "weather" and the server's cache age under "httpHeaders"; WeatherCache reads it.
 */
public class WeatherDownloadTask extends JsonDownloadTask {
	private final WeatherRequest myRequest;

	public WeatherDownloadTask(WeatherRequest request) {
		super(formatUrl(request));
		myRequest = request;
		// The HTTP cache may answer only when the request does not ignore it.
		manual = !request.ignoreHttpCache;
	}

	/**
	 * Static because it runs inside the super() call, before any field is set; YoServer.init()
	 * must already have run, since geti() is null before it.
	 */
	private static String formatUrl(WeatherRequest r) {
		StringBuilder url = new StringBuilder(YoServer.geti().getServerScriptUrl());
		url.append("?request=weather&weather_request=").append(r.getRequestId());
		url.append("&location=").append(Uri.encode(r.getLocationId()));
		if (r.getProviderId() != null) {
			url.append("&provider=").append(Uri.encode(r.getProviderId()));
		}
		if (r.getStationId() != null) {
			url.append("&station=").append(Uri.encode(r.getStationId()));
		}
		// Extra parameter names are appended as given; only the values are encoded.
		for (Map.Entry<String, String> param : r.params.entrySet()) {
			url.append("&").append(param.getKey()).append("=").append(Uri.encode(param.getValue()));
		}
		// A fresh hex timestamp makes the URL unique, so neither the server nor an HTTP cache
		// answers from its cache.
		if (r.ignoreServerCache) {
			url.append("&no_cache=").append(StringUtils.currentTimeHex());
		}
		// A bare flag with no value.
		if (r.background) {
			url.append("&background");
		}
		if (r.clientItem != null) {
			url.append("&citem=").append(Uri.encode(r.clientItem));
		}
		// Always appended last, so every request asks for JSON in format 2.
		url.append("&output=json&format=2");
		return url.toString();
	}

	public WeatherRequest getRequest() {
		return myRequest;
	}
}
