/*
 * Checks DBHelper's ads_views table. recordAdsView returns the new row's id, or -1 for ad id 0.
 * getAdsViews lists rows with status 0 as a JSON array, oldest datetime first, or gives null when
 * there are none. Each call may use a new helper, since the data lives in the app's database.
 */
package tj.agroinform.onion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tj.agroinform.onion.DB.DBHelper;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts directly, bypassing recordAdsView, so that datetime and status can be chosen.
     */
    private void storeView(int adsId, String datetime, int status) {
        ContentValues row = new ContentValues();
        row.put("ads_id", adsId);
        row.put("datetime", datetime);
        row.put("status", status);
        new DBHelper(app).getDatabase().insert("ads_views", null, row);
    }

    @Test
    public void recordAdsViewStoresValidIdsAndGetAdsViewsListsUnsentOldestFirst() throws Exception {
        assertNull(new DBHelper(app).getAdsViews());

        long id = new DBHelper(app).recordAdsView(7);
        assertEquals(-1, new DBHelper(app).recordAdsView(0));
        // Row 8 has status 0 and the oldest datetime; row 9 has status 1 and is left out, so the
        // list is 8, then the recorded 7.
        storeView(8, "2020-01-01 00:00:00", 0);
        storeView(9, "2019-01-01 00:00:00", 1);

        JSONArray views = new DBHelper(app).getAdsViews();
        assertEquals(2, views.length());
        assertEquals(8, views.getJSONObject(0).getInt("ads_id"));
        assertEquals(7, views.getJSONObject(1).getInt("ads_id"));
        assertEquals(id, views.getJSONObject(1).getLong("id"));
    }

    @Test
    public void oneHelperKeepsRecordingAndReadingAfterEachCall() throws Exception {
        // One helper is reused across several calls, so no call may close what the next one needs.
        DBHelper helper = new DBHelper(app);
        helper.recordAdsView(3);
        helper.recordAdsView(4);
        assertEquals(2, helper.getAdsViews().length());

        helper.recordAdsView(5);
        assertEquals(3, helper.getAdsViews().length());
    }
}
