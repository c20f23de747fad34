package vallelin.sdk.rest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's shared HTTP client and its Retrofit instances.
 */
public final class HttpClient {
    /**
     * The ad server's base url, a setting: point it elsewhere before the first retrofit() call.
     */
    public static String baseUrl = "https://api.adsdk.example/";

    private static OkHttpClient client;
    private static Retrofit retrofit;

    private HttpClient() { }

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Retrofit on the ad server at baseUrl.
     */
    public static synchronized Retrofit retrofit() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = devRetrofit(baseUrl);
        }
        return retrofit;
    }

    /**
     * Retrofit on another server, such as the permission strategy server.
     */
    public static Retrofit devRetrofit(String baseUri) {
        return new Retrofit.Builder()
                .baseUrl(baseUri)
                .client(getInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
