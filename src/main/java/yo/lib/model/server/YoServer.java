/*
 * Process-wide singleton created by init(). Every address, including the one LandscapeServer
 * keeps, is worked out again from the base URL each time setServerUrl() runs.
 */
package yo.lib.model.server;

/**
 * Addresses of the weather, location and landscape server. One base URL decides them all;
 * setServerUrl() moves the app to another server (a debug or test server).
 */
public class YoServer {
	public static final String DEFAULT_SERVER_URL = "http://acmeweather.example/";
	private static final String SCRIPT = "weather.php";
	/**
	 * Volatile so geti(), which takes no lock, sees the instance that init() published.
	 */
	private static volatile YoServer ourInstance;

	/**
	 * Protocol version of the server; below 2 the location details must be asked for explicitly
	 */
	public int version = 2;
	/**
	 * Location search address, handed to the search screens
	 */
	public volatile String locationServerUrl;
	private volatile String myServerScriptUrl;

	/**
	 * Null until init(); without a server nothing is loaded.
	 */
	public static YoServer geti() {
		return ourInstance;
	}

	public static synchronized void init() {
		if (ourInstance == null) ourInstance = new YoServer();
	}

	private YoServer() {
		// Uses the same normalization as a later server switch, so the default addresses are set
		// up the same way.
		setServerUrl(DEFAULT_SERVER_URL);
	}

	/**
	 * Points every request at the server with the given base URL, e.g. "http://127.0.0.1:8080/";
	 * its script URL (getServerScriptUrl()) is taken as well.
	 */
	public void setServerUrl(String url) {
		if (url.endsWith(SCRIPT)) url = url.substring(0, url.length() - SCRIPT.length());
		if (!url.endsWith("/")) url += "/";
		myServerScriptUrl = url + SCRIPT;
		locationServerUrl = url + "location/search";
		LandscapeServer.setServerUrl(url);
	}

	/**
	 * The script answering weather, location details and station list requests
	 */
	public String getServerScriptUrl() {
		return myServerScriptUrl;
	}

	/**
	 * Script URL with the location details request; callers append "&name=value" parameters.
	 */
	public StringBuilder formatBaseUrlForWorldRequest() {
		// A new builder on each call, so callers may append to it freely.
		return new StringBuilder(myServerScriptUrl).append("?request=world");
	}
}
