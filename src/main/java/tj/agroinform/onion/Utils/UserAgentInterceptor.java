/*
 * An OkHttp interceptor that sets the User-Agent header of each request passing through it to one
 * string, built once at construction from the package name, the version and the device's
 * properties.
 */
package tj.agroinform.onion.Utils;

import android.os.Build;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the app's User-Agent, in the same form as the view reports use.
 */
public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String packageName, String version) {
        // The result reads package/version (Android release; model; brand device; language), with
        // the language read only here.
        userAgent = String.format(Locale.US, "%s/%s (Android %s; %s; %s %s; %s)", packageName,
                version, Build.VERSION.RELEASE, Build.MODEL, Build.BRAND,
                Build.DEVICE, Locale.getDefault().getLanguage());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}
