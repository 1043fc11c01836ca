package mx.eldanix.cityguide.db;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the CityGuide server. The base URL is read from the system property
 * cityguide.server, so a run can point the app at its own server.
 */
public class RetrofitClient {
    public static final String SERVER_SETTING = "cityguide.server";

    public static APIService getApiService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_SETTING, "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(APIService.class);
    }
}
