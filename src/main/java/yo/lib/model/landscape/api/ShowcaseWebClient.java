/*
 * Fetches the landscape showcase from the server through Retrofit and returns it as a
 * ServerShowcaseInfo, or null on any failure. The constructor builds one service on the showcase
 * API base URL, with Gson conversion and the shared HTTP client, and all three fetch methods reuse
 * it. Each fetch builds its call and logs the URL. In mock mode it returns the bundled asset JSON,
 * and while InternetLock is locked it returns null. Otherwise it runs the call synchronously on
 * the calling thread and returns the body only for a successful response.
 */
package yo.lib.model.landscape.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;

import app.runtime.App;
import app.runtime.AppLog;
import app.httploader.InternetLock;
import app.httploader.NetworkLoader;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import app.converter.gson.GsonConverterFactory;

import java.io.IOException;

import yo.lib.model.landscape.api.model.ServerShowcaseInfo;
import yo.lib.model.server.LandscapeServer;

public class ShowcaseWebClient {
	public static final String LOG_TAG = "ShowcaseWebClient";
	private final ShowcaseWebService myShowcaseWebService;
	/**
	 * Used only to open the bundled mock showcase asset.
	 */
	private Context myContext;
	/**
	 * When true, every fetch skips the network and returns the parsed asset instead.
	 */
	private boolean myTestIsUsingMock = false;

	public ShowcaseWebClient() {
		myContext = App.getInstance().getContext();
		Retrofit.Builder builder = new Retrofit.Builder();
		builder.baseUrl(LandscapeServer.getShowcaseApiUrl());
		builder.addConverterFactory(GsonConverterFactory.create());
		builder.client(NetworkLoader.getSharedClient());
		Retrofit retrofit = builder.build();
		myShowcaseWebService = retrofit.create(ShowcaseWebService.class);
	}

	@Nullable
	public ServerShowcaseInfo getShowcase() {
		Call<ServerShowcaseInfo> call = myShowcaseWebService.getShowcase();
		// The URL is logged before the mock and lock checks, so it appears even when no request is
		// sent.
		AppLog.infoFormat(LOG_TAG, "getShowcase: %s", call.request().url());
		if (myTestIsUsingMock) {
			return buildMockShowcase();
		}
		
		if (InternetLock.isLocked()) {
			return null;
		}
		
		try {
			// execute() runs the request synchronously and blocks the caller until it finishes.
			Response<ServerShowcaseInfo> response = call.execute();
			if (response == null) {
				AppLog.info(LOG_TAG, "getShowcase: resp null");
				return null;
			}
			
			AppLog.infoFormat(LOG_TAG, "getShowcase: resp code=%d", response.code());
			// A non-2xx code such as 404 falls through to the final null, as does an IOException.
			if (response.isSuccessful()) {
				return response.body();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	private ServerShowcaseInfo buildMockShowcase() {
		try {
			// Any IOException while opening or reading the asset makes the method return null.
			byte[] bytes = IOUtils.toByteArray(myContext.getAssets().open("showcase/showcase.json"));
			String text = new String(bytes);
			Gson gson = new Gson();
			return gson.fromJson(text, ServerShowcaseInfo.class);
		} catch (IOException e) {
		}

		return null;
	}

	@Nullable
	public ServerShowcaseInfo getShowcaseVersion() {
		// Same flow as getShowcase(), but with version_only=true added to the query.
		Call<ServerShowcaseInfo> call = myShowcaseWebService.getShowcase(true);
		AppLog.infoFormat(LOG_TAG, "getShowcase: %s", call.request().url());
		if (myTestIsUsingMock) {
			return buildMockShowcase();
		}
		
		if (InternetLock.isLocked()) {
			return null;
		}
		
		try {
			Response<ServerShowcaseInfo> response = call.execute();
			if (response == null) {
				AppLog.info(LOG_TAG, "getShowcase: resp null");
				return null;
			}
			
			AppLog.infoFormat(LOG_TAG, "getShowcase: resp code=%d", response.code());
			if (response.isSuccessful()) {
				return response.body();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Nullable
	public ServerShowcaseInfo getShowcase(int fromIndex, int toIndex) {
		// Sends the range as the from and to query parameters; the mock path ignores them and
		// returns the whole asset.
		Call<ServerShowcaseInfo> call = myShowcaseWebService.getShowcase(fromIndex, toIndex);
		AppLog.infoFormat(LOG_TAG, "getShowcase: %s", call.request().url());
		if (myTestIsUsingMock) {
			return buildMockShowcase();
		}
		
		if (InternetLock.isLocked()) {
			return null;
		}
		
		try {
			Response<ServerShowcaseInfo> response = call.execute();
			if (response == null) {
				AppLog.info(LOG_TAG, "getShowcase: resp null");
				return null;
			}
			
			AppLog.infoFormat(LOG_TAG, "getShowcase: resp code=%d", response.code());
			if (response.isSuccessful()) {
				return response.body();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
