/*
 * Static helpers: a debug-log shortcut, an in-memory copy of the ads JSON that all callers share,
 * and a switch of the app's language.
 */
package tj.agroinform.onion.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import org.json.JSONObject;

public class Helper {
    /** The ads read from ads.json, held in memory; null until they are read. */
    public static JSONObject mAdsJSON;

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // Both the JVM default locale and the configuration of these Resources change, so later
        // lookups through them use the new language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
