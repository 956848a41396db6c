/*
 * Checks MainActivity without the Backend rule, so the server cannot be reached. The WebView loads
 * guide pages from assets/onion, one folder per language. Calls into the page bridge registered as
 * Android change the language, send an analytics screen view, show toasts and check the
 * connection. Further tests cover how the WebViewClient routes links, what it runs when a page
 * finishes, and the back key.
 */
package tj.agroinform.onion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tj.agroinform.onion.Utils.Helper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PAGES = "file:///android_asset/onion/";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetAds() {
        // mAdsJSON is static, so ads read in another test would otherwise carry over.
        Helper.mAdsJSON = null;
    }

    /**
     * The extra idle runs work the activity posted to the main looper during setup.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MainActivity.WebAppInterface bridge(MainActivity activity) {
        // The page bridge is the object registered on the WebView under the JavaScript name
        // Android; tests call its methods as a page's script would.
        return (MainActivity.WebAppInterface) shadowOf(activity.mwebView).getJavascriptInterface("Android");
    }

    @Test
    public void launcherOpensTheRussianGuideAndHidesTheFailedBanner() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof AnalyticsApplication);

        MainActivity activity = start(launch);

        assertEquals(PAGES + "ru/index.html", shadowOf(activity.mwebView).getLastLoadedUrl());
        // No banner loads here, and the adView ends GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // AssetManager.open throws if the file is missing, so this proves the loaded page exists
        // in the assets.
        app.getAssets().open("onion/ru/index.html").close();
    }

    @Test
    public void changeLanguageRestartsWithThatLanguageAndFallsBackToRussian() throws Exception {
        MainActivity activity = start(null);

        // kg finishes this activity, shows the toast and starts a new one, which loads the kg
        // pages under the ky locale.
        bridge(activity).changeLanguage("kg");

        assertTrue(activity.isFinishing());
        assertEquals("Язык приложения был изменен.", ShadowToast.getTextOfLatestToast());
        MainActivity restarted = start(shadowOf(activity).getNextStartedActivity());
        assertEquals(PAGES + "kg/index.html", shadowOf(restarted.mwebView).getLastLoadedUrl());
        assertEquals("ky", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        app.getAssets().open("onion/kg/index.html").close();

        // The unknown code uz gives the Russian pages at the next start.
        bridge(restarted).changeLanguage("uz");
        assertEquals(PAGES + "ru/index.html", shadowOf(start(null).mwebView).getLastLoadedUrl());
    }

    @Test
    public void pageBridgeSendsTheScreenViewAndShowsToasts() {
        MainActivity.WebAppInterface bridge = bridge(start(null));

        bridge.sendPageNameGoogleAnalytics("Главная (ru)");
        bridge.showToast("Лук любит солнце");

        // The hit is read from the log under the Tracker tag; it must be a screenview carrying the
        // page name.
        String hit = ShadowLog.getLogsForTag(Tracker.TAG).get(0).msg;
        assertTrue(hit, hit.contains("screen=Главная (ru)") && hit.contains("type=screenview"));
        assertEquals("Лук любит солнце", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInternetAlertsWhenTheBackendCantBeReached() throws Exception {
        // With no server running, the check fails and the alert titled Уведомление is shown.
        bridge(start(null)).checkInternet();

        Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Уведомление", shadowOf(alert).getTitle());
        assertTrue(alert.isShowing());
    }

    @Test
    public void linksOpenOutsideOrInTheWebViewAndFinishedPagesGetTheVersion() {
        MainActivity activity = start(null);
        WebView webView = activity.mwebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A mailto link goes outside in an ACTION_VIEW intent, and the override returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@agroinform.example"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("mailto:info@agroinform.example", outside.getDataString());

        // A page in the assets folder loads in the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, PAGES + "en/index.html"));
        assertEquals(PAGES + "en/index.html", shadowOf(webView).getLastLoadedUrl());

        // A market link is swallowed: true comes back, nothing starts and the WebView stays on the
        // en page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(PAGES + "en/index.html", shadowOf(webView).getLastLoadedUrl());

        // After a page finishes, the activity calls the page's callFromActivity with the version
        // string.
        client.onPageFinished(webView, PAGES + "en/index.html");
        assertEquals("javascript:callFromActivity('1.7.2')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackInTheWebViewOnlyWhileItCan() {
        MainActivity activity = start(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // While the WebView can go back, the back key goes back and is consumed; when it cannot,
        // goBack is not called, so the count stays at one.
        shadowOf(activity.mwebView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(activity.mwebView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);

        assertEquals(1, shadowOf(activity.mwebView).getGoBackInvocations());
    }
}
