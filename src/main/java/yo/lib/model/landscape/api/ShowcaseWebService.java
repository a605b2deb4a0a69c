/*
 * Retrofit interface for GET showcase on the base URL; the overloads differ only in query
 * parameters (version_only, none, a from/to range, or groupId), each parsed into
 * ServerShowcaseInfo.
 */
package yo.lib.model.landscape.api;

import retrofit2.Call;
import retrofit2.http.GET;

import yo.lib.model.landscape.api.model.ServerShowcaseInfo;

public interface ShowcaseWebService {
	@GET("showcase")
	Call<ServerShowcaseInfo> getShowcase(@retrofit2.http.Query("version_only") boolean versionOnly);

	@GET("showcase")
	Call<ServerShowcaseInfo> getShowcase();

	@GET("showcase")
	Call<ServerShowcaseInfo> getShowcase(@retrofit2.http.Query("from")int fromIndex, @retrofit2.http.Query("to")int toIndex);

	@GET("showcase")
	Call<ServerShowcaseInfo> getShowcase(@retrofit2.http.Query("groupId") int groupId);
}
