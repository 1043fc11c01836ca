/*
 * Retrofit declaration of the backend calls. GET calls fetch cities, places and multimedia for a
 * language code, single items by id, and two status responses typed as Place. POST calls upload
 * lists of visits and multimedia metrics as request bodies.
 */
package mx.eldanix.cityguide.db;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface APIService {
    @GET("cityguide/placesv2/status")
    Call<Place> getPlacesStatus();

    @GET("cityguide/citiesv2/status")
    Call<Place> getCitiesStatus();

    /**
     * A path starting with "/" resolves from the host root of the base URL, while paths without it
     * are appended to the base URL's own path. The two forms only reach the same place when the
     * base URL has no path.
     */
    @GET("/cityguide/citiesv2/{language}")
    Call<List<City>> getCities(@Path("language" ) String language);

    @GET("cityguide/citiesv2/{cityId}/{language}")
    Call<City> getCity(@Path("cityId" ) int cityId, @Path("language" ) String language);

    @GET("/cityguide/placesv2/all/{language}")
    Call<List<Place>> getPlaces(@Path("language" ) String language);

    @GET("cityguide/placesv2/{placeId}/{language}")
    Call<Place> getPlace(@Path("placeId" ) int placeId, @Path("language" ) String language);

    @GET("cityguide/placesv2/{placeId}/multimedia/{language}")
    Call<List<Multimedia>> getMultimediaByPlace(@Path("placeId" ) int idPlace, @Path("language" ) String language);

    @GET("/cityguide/placesv2/multimedia/{language}")
    Call<List<Multimedia>> getMultimedia(@Path("language" ) String language);

    @POST("/cityguide/operation/metric/multimedia")
    Call<Void> sendMultimediaMetrics(@Body List<MultimediaMetric> metrics);


    @POST("/cityguide/placesv2/visits")
    Call<Void> sendVisits(@Body List<Visit> visits);
}
