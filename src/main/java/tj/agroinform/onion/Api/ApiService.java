/*
 * Declares one Retrofit GET call that fetches an Ad for a package name.
 */
package tj.agroinform.onion.Api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tj.agroinform.onion.Model.Ad;

public interface ApiService {
    @GET("mobile-ads")
    Call<Ad> getMobileAds(@Query("package") String package_name);
}
