/*
 * Checks MainActivity's ad cycle against the backend that the Backend rule runs on the loopback
 * address. When ads.json's created_date is not today, a start replaces the file and the ads-images
 * folder with the server's list and images. A timer then opens AdvertisingActivity with one ad
 * after 20 seconds, and after each further 120 seconds counted only while MainActivity is started.
 * Views the server cannot take stay in the database until a later start resends them. The tests
 * share the static Helper.mAdsJSON and the app's files folder, so each test sets both first.
 */
package tj.agroinform.onion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tj.agroinform.onion.DB.DBHelper;
import tj.agroinform.onion.Utils.Helper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The rule starts the server before each test and stops it after; some tests call after() and
     * before() themselves to take it down or bring it back partway through.
     */
    @Rule
    public final Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same four-digit year, month and day form as created_date, so it can be compared with what
     * the app writes.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    private File adsJson;
    private File images;

    @Before
    public void forgetAds() {
        // mAdsJSON is static and outlives each activity, so without this reset a test would see
        // the ads read by an earlier one instead of its own ads.json.
        Helper.mAdsJSON = null;
        adsJson = new File(app.getFilesDir(), "ads.json");
        images = new File(app.getFilesDir(), "ads-images");
    }

    /**
     * With no ads given, the ads array is empty but still present.
     */
    private void writeAdsJson(String createdDate, JSONObject... ads) throws Exception {
        JSONObject json = new JSONObject().put("app_id", 1).put("created_date", createdDate).put("ads", new JSONArray(ads));
        Files.write(adsJson.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The image seeds.png is already copied into ads-images as AdvertisingActivityTest.ad does;
     * only end_date varies.
     */
    private static JSONObject ad(int id, String endDate) throws Exception {
        return AdvertisingActivityTest.ad(id, "seeds.png", "https://shop.example/seeds").put("end_date", endDate);
    }

    /**
     * Advances the main looper's clock, running the work that falls due, then takes the next
     * started activity or null; getNextStartedActivity removes what it returns, so each call sees
     * only starts since the last one.
     */
    private Intent adScreenAfter(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startReplacesYesterdaysAdsWithTheServersAndTheirImages() throws Exception {
        // An old created_date makes this start fetch, and old.png stands for an image of the
        // previous list.
        writeAdsJson("2000-01-01");
        File old = new File(images, "old.png");
        images.mkdirs();
        old.createNewFile();

        Robolectric.buildActivity(MainActivity.class).setup();

        File png = new File(images, "seeds.png");
        File gif = new File(images, "tools.gif");
        // The download runs on background threads, so waitFor polls until both images exist,
        // ads.json has content and the old image is gone.
        Backend.waitFor(() -> png.exists() && gif.exists() && adsJson.length() > 0 && !old.exists());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(adsJson.toPath()), StandardCharsets.UTF_8));
        assertEquals(today, saved.getString("created_date"));
        // The saved ad_img is the path of the local copy, not the server's address.
        assertEquals(png.getPath(), saved.getJSONArray("ads").getJSONObject(0).getString("ad_img"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend-data/tools.gif").toPath()), Files.readAllBytes(gif.toPath()));
        // With the fetched ads in place, the ad screen opens after 20 seconds.
        assertNotNull(adScreenAfter(20));
    }

    @Test
    public void yesterdaysAdsAndImagesStayWhenTheFetchFails() throws Exception {
        writeAdsJson("2000-01-01", ad(1, "2099-12-31"));
        // Stops the rule's server so this start's fetch fails.
        backend.after();
        try (ServerSocket probe = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
            Robolectric.buildActivity(MainActivity.class).setup();
            Backend.waitFor(() -> ShadowLog.getLogsForTag("mydebug").stream().anyMatch(l -> l.msg.startsWith("onFailure")));
        }

        // The previous list stays usable: its image is still there and the timer still opens the
        // ad screen.
        assertTrue(new File(images, "seeds.png").exists());
        assertNotNull(adScreenAfter(20));
    }

    @Test
    public void noFetchWhenAdsJsonIsFromToday() throws Exception {
        writeAdsJson(today);
        File kept = new File(images, "kept.png");
        images.mkdirs();
        kept.createNewFile();

        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing signals that no fetch happened, so settle only gives background work time before
        // the checks.
        Backend.settle();

        assertTrue(kept.exists());
        // Still the empty list that was written, so ads.json was not replaced.
        assertEquals(0, new JSONObject(new String(Files.readAllBytes(adsJson.toPath()))).getJSONArray("ads").length());
    }

    @Test
    public void timerOpensTheAdScreenAt20SecondsThen120MoreCountedWhileStarted() throws Exception {
        writeAdsJson(today, ad(1, "2099-12-31"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Nothing at 19 seconds; the 20th opens the ad screen with the only ad as JSON in the
        // selectedAd extra.
        assertNull(adScreenAfter(19));
        Intent first = adScreenAfter(1);
        assertEquals(AdvertisingActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(1, new JSONObject(first.getStringExtra("selectedAd")).getInt("id"));

        // While stopped, even 300 seconds start nothing; after restart the next screen comes at
        // 120 seconds, so the stopped time is not counted.
        main.pause().stop();
        assertNull(adScreenAfter(300));
        main.restart().resume();
        assertNull(adScreenAfter(119));
        assertNotNull(adScreenAfter(1));
    }

    @Test
    public void expiredAdsAndMissingImagesOpenNoAdScreen() throws Exception {
        // Three starts, each after clearing mAdsJSON: an end_date in the past, an ad_img naming a
        // file that does not exist, and no ad_img key; none opens an ad screen at 20 seconds.
        writeAdsJson(today, ad(1, "2000-12-31"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(adScreenAfter(20));

        Helper.mAdsJSON = null;
        writeAdsJson(today, ad(2, "2099-12-31").put("ad_img", new File(images, "missing.gif").getPath()));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(adScreenAfter(20));

        Helper.mAdsJSON = null;
        JSONObject noImage = ad(3, "2099-12-31");
        noImage.remove("ad_img");
        writeAdsJson(today, noImage);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(adScreenAfter(20));
    }

    @Test
    public void checkInternetShowsNoAlertWhenTheBackendAnswers() throws Exception {
        writeAdsJson(today);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Calls the page bridge's checkInternet directly, as a page script would.
        MainActivityTest.bridge(main).checkInternet();
        Backend.settle();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void viewTheServerCantReceiveIsKeptThenResentAndDeletedAtTheNextStart() throws Exception {
        writeAdsJson(today);
        backend.after();
        // With the server stopped, showing ad 2 fails its report: the view stays in the database
        // and the failure toast names the report host.
        AdvertisingActivityTest.show(2, "tools.gif", "https://shop.example/tools");
        Backend.waitFor(() -> new DBHelper(app).getAdsViews() != null && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("space.app-backend.example"));

        // A start with the server still down fails against the ads host, and the stored view
        // remains.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ads-server.example"));
        assertNotNull(new DBHelper(app).getAdsViews());

        // With the server back, the next start resends the stored view and the table ends empty,
        // which getAdsViews reports as null.
        backend.before();
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(() -> new DBHelper(app).getAdsViews() == null);
    }
}
