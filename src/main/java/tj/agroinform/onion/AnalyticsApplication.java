package tj.agroinform.onion;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class named in the manifest; it holds the app's one analytics tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Synchronized so that callers on several threads share one tracker; it is created on the
     * first call only.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}
