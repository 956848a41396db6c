/*
 * Checks AdvertisingActivity, which gets its ad as JSON in the selectedAd intent extra. ad builds
 * that JSON and copies the image from the backend data folder into ads-images, where downloads
 * land. show starts the screen through reported, so a test goes on only after the screen's view
 * report has ended. The tests cover the png and gif layouts, an image without an extension, taps
 * on the ad and on the close button, and recreation.
 */
package tj.agroinform.onion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import tj.agroinform.onion.DB.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivityTest {
    @Rule
    public final Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();

    /** An ad as ads.json holds it, its image copied from the backend's data as the download would. */
    static JSONObject ad(int id, String image, String link) throws Exception {
        // Files folder, then ads-images, then the file name; REPLACE_EXISTING lets tests copy the
        // same image again.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ads-images/" + image);
        target.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend-data", image).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Only id, ad_img and ad_link are set; callers add end_date when the ad goes through
        // ads.json.
        return new JSONObject().put("id", id).put("ad_img", target.getPath()).put("ad_link", link);
    }

    static ActivityController<AdvertisingActivity> show(int id, String image, String link) throws Exception {
        return show(ad(id, image, link));
    }

    private static ActivityController<AdvertisingActivity> show(JSONObject ad) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvertisingActivity.class)
                .putExtra("selectedAd", ad.toString());
        // setup runs create, start and resume in turn; the view report that follows is awaited by
        // reported.
        return reported(() -> Robolectric.buildActivity(AdvertisingActivity.class, intent).setup());
    }

    /**
     * Starts an ad screen, then waits until its view report has ended (answered, or failed with a
     * toast), so that no report of this test lands in the next one.
     */
    static <T> T reported(Supplier<T> start) throws InterruptedException {
        long ended = reportsEnded();
        T started = start.get();
        Backend.waitFor(() -> reportsEnded() > ended);
        return started;
    }

    /**
     * A report counts as ended by a mydebug line with exactly this text or by any toast; both
     * counts only grow, so a higher sum means at least one more has ended.
     */
    private static long reportsEnded() {
        return ShadowLog.getLogsForTag("mydebug").stream().filter(l -> l.msg.equals("Отправляю в сервер")).count()
                + ShadowToast.shownToastCount();
    }

    /**
     * The newest analytics hit logged under the Tracker tag; with none logged, get throws.
     */
    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag(Tracker.TAG);
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void pngAdIsShownAndItsViewTakenByTheServer() throws Exception {
        AdvertisingActivity ad = show(1, "seeds.png", "https://shop.example/seeds").get();

        ImageView image = ad.findViewById(R.id.ads_image);
        // A png gets the plain ImageView layout, not GifImageView.
        assertFalse(image instanceof GifImageView);
        assertNotNull(image.getDrawable());
        // The report is taken once a mydebug line reads exactly 1, and an accepted view leaves no
        // row, so getAdsViews gives null.
        Backend.waitFor(() -> ShadowLog.getLogsForTag("mydebug").stream().anyMatch(l -> l.msg.equals("1")));
        assertNull(new DBHelper(app).getAdsViews());
    }

    @Test
    public void gifAdIsShownAndAViewTheServerRefusesIsKept() throws Exception {
        // The server refuses a view of ad 99, so the view stays in the database with ads_id 99.
        AdvertisingActivity ad = show(99, "tools.gif", "https://shop.example/tools").get();

        ImageView image = ad.findViewById(R.id.ads_image);
        assertTrue(image instanceof GifImageView);
        assertTrue(image.getDrawable() instanceof GifDrawable);
        Backend.waitFor(() -> new DBHelper(app).getAdsViews() != null);
        assertEquals(99, new DBHelper(app).getAdsViews().getJSONObject(0).getInt("ads_id"));
    }

    @Test
    public void imageWithoutExtensionIsShownAsAGifThoughItsFolderNamesHoldDots() throws Exception {
        // The image loses its extension, and the assertion requires a dot somewhere in its folder
        // path, so the type must come from the file's contents or name, not from the whole path.
        JSONObject ad = ad(2, "tools.gif", "https://shop.example/tools");
        File gif = new File(ad.getString("ad_img"));
        File plain = new File(gif.getParentFile(), "tools");
        assertTrue(gif.renameTo(plain) && plain.getParent().contains("."));

        ImageView image = show(ad.put("ad_img", plain.getPath())).get().findViewById(R.id.ads_image);
        assertTrue(image.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void tappingTheAdOpensHttpLinksOnlyAndClosesTheScreen() throws Exception {
        AdvertisingActivity ad = show(1, "seeds.png", "https://shop.example/seeds").get();
        // A tap logs the Ad clicked event, opens the https link with ACTION_VIEW and finishes the
        // screen.
        ad.findViewById(R.id.ads_image).performClick();

        assertTrue(lastHit().contains("action=Ad clicked"));
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://shop.example/seeds", link.getDataString());
        assertTrue(ad.isFinishing());

        // A market link opens nothing, yet the tap still finishes the screen.
        AdvertisingActivity other = show(1, "seeds.png", "market://details?id=seeds").get();
        other.findViewById(R.id.ads_image).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void closeButtonClosesTheScreen() throws Exception {
        AdvertisingActivity ad = show(1, "seeds.png", "https://shop.example/seeds").get();
        ad.findViewById(R.id.ads_close_button).performClick();

        assertTrue(lastHit().contains("action=Close ads clicked"));
        assertNull(shadowOf(ad).getNextStartedActivity());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void recreatedScreenShowsTheSameAd() throws Exception {
        ActivityController<AdvertisingActivity> controller = show(2, "tools.gif", "https://shop.example/tools");

        // recreate brings a new instance that sends its own view report, so it also goes through
        // reported.
        reported(controller::recreate);

        ImageView image = controller.get().findViewById(R.id.ads_image);
        assertNotNull(image.getDrawable());
        // The new instance reads the same ad from the intent extra into jsonObject.
        assertEquals(2, controller.get().jsonObject.getInt("id"));
    }
}
