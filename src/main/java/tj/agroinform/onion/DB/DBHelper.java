/*
 * Stores ad views in a local SQLite table and reads back the rows whose status is 0 as JSON. The
 * constructor opens one writable database and keeps it. recordAdsView and getAdsViews both use
 * that handle: the first inserts rows with status 0 and the current local time, and the second
 * returns status-0 rows oldest first.
 */
package tj.agroinform.onion.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper {
    private MyOpenHelper openHelper;
    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "mobile_app.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        openHelper = new MyOpenHelper(context);
        // Opening the database here runs onCreate on first use, so the table exists before any
        // record or read call.
        database = openHelper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    private class MyOpenHelper extends SQLiteOpenHelper {
        private Context context;
        public MyOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            String CREATE_ADS_TABLE = "CREATE TABLE IF NOT EXISTS ads_views (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "ads_id INTEGER, " +
                    "datetime TEXT, " +
                    "status INTEGER);";
            sqLiteDatabase.execSQL(CREATE_ADS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }

        @Override
        public synchronized void close() {
            super.close();
            database.close();
        }
    }

    public long recordAdsView(Integer ads_id) {
        // ads_id must be non-null because unboxing it for this comparison throws otherwise. Zero
        // or negative ids are not stored and return -1, the same value a failed insert gives.
        if (ads_id > 0) {
            Date now = Calendar.getInstance().getTime();
            // HH is 24-hour and every field is zero-padded, so 2:05:09 PM is stored as 14:05:09
            // and text order matches time order.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String formattedDate = df.format(now);
            ContentValues cv = new ContentValues();
            cv.put("ads_id", ads_id);
            cv.put("datetime", formattedDate);
            cv.put("status", 0);
            // Returns the new row's _id, or -1 if the insert fails.
            long id = database.insert("ads_views", null, cv);
            return id;
        } else {
            return -1;
        }
    }

    public JSONArray getAdsViews() {
        // Ordering by the text datetime column works chronologically because of the year-first,
        // zero-padded format written in recordAdsView.
        String query = "SELECT * FROM ads_views WHERE status=0 order by datetime";
        Cursor cursor = database.rawQuery(query, null);
        // An empty result returns null rather than an empty array, so callers must check for null.
        if (cursor.moveToFirst()) {
            JSONArray adsViews = new JSONArray();
            do {
                JSONObject adView = new JSONObject();
                // A row that fails is logged and skipped, and the remaining rows are still
                // collected.
                try {
                    // Column indices are looked up by name on each row. _id appears as "id" in the
                    // JSON, and status is left out.
                    int index = cursor.getColumnIndex("_id");
                    adView.put("id", cursor.getInt(index));
                    index = cursor.getColumnIndex("ads_id");
                    adView.put("ads_id", cursor.getInt(index));
                    index = cursor.getColumnIndex("datetime");
                    adView.put("datetime", cursor.getString(index));
                    adsViews.put(adView);
                } catch (Exception e) {
                    Log.e("JSON ERROR", e.getMessage());
                }
            } while (cursor.moveToNext());
            cursor.close();
            return adsViews;
        } else {
            cursor.close();
            return null;
        }
    }
}
