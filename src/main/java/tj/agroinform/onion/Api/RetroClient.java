/*
 * Builds a new Retrofit client every time getApiService is called and returns an ApiService proxy
 * from it. Each client adds a user-agent interceptor built from the app's package name and a fixed
 * version string, and Gson parses the responses.
 */
package tj.agroinform.onion.Api;

import android.content.Context;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tj.agroinform.onion.Utils.UserAgentInterceptor;

public class RetroClient {
    private static final String ROOT_URL = "https://api.backend.example/api/v1/";

    private static Retrofit getRetrofitInstance(Context context) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor(context.getPackageName(), "1.7.2"))
                .build();
        return new Retrofit.Builder().client(okHttpClient)
                .baseUrl(ROOT_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Nothing is cached, so each call creates a fresh OkHttp client and Retrofit instance.
     */
    public static ApiService getApiService(Context context) {
        return getRetrofitInstance(context).create(ApiService.class);
    }
}
