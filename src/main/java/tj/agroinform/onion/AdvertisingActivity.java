/*
 * Shows one advertisement passed in as a JSON string, loads its image file as a GIF or a bitmap,
 * and reports the view to a server in the background. onCreate parses the ad into jsonObject and
 * adsId, which onSaveInstanceState, onClickAds and the inner sendAdsViewsToServer task read later.
 * adsId must be set before the task is executed, because the task reads it from its background
 * thread. A view the server does not acknowledge is stored through DBHelper.recordAdsView. Both
 * click handlers log an analytics event and finish the activity.
 */
package tj.agroinform.onion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import tj.agroinform.onion.DB.DBHelper;
import tj.agroinform.onion.Utils.Helper;

public class AdvertisingActivity extends Activity {

    private String TAG = "mydebug";
    ImageView mAdsImage;
    GifImageView mAdsImageGif;
    /**
     * Parsed ad, read again by onSaveInstanceState so it survives recreation and by onClickAds for
     * the link; it stays null if no ad arrived or the string was not valid JSON.
     */
    JSONObject jsonObject;
    private Tracker mTracker;
    DBHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * Numeric id of the ad, read by the background task and by the network callbacks as the id of
     * the recorded view.
     */
    Integer adsId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DBHelper(this);
        // Only getAdsViews queries this handle; recording a view goes through dbHelper instead.
        database = dbHelper.getDatabase();

        String selectedAd = null;
        // On first start the ad comes from the launching intent. After recreation it comes from
        // the string saved by onSaveInstanceState, read back with getSerializable, which works
        // because String is Serializable.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                selectedAd = extras.getString("selectedAd");
            }
        } else {
            selectedAd = (String) savedInstanceState.getSerializable("selectedAd");
        }

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
        // The dispatch period is given in seconds, so 86400 means queued hits are dispatched once
        // a day.
        ga.setLocalDispatchPeriod(86400);

        if(selectedAd != null) {
            try {
                jsonObject = new JSONObject(selectedAd);
                String image = jsonObject.getString("ad_img");

                File imgFile = new  File(image);
                // If the file is missing, no layout is set, but the view is still reported below.
                if(imgFile.exists()) {
                    // Files without an extension are treated as GIFs
                    String ext;
                    // The extension is taken after the last dot only when that dot is not the
                    // first character: "banner.png" gives "png", while "banner" or ".png" falls
                    // back to "gif". Matching below is case-sensitive.
                    if(imgFile.getName().lastIndexOf(".") > 0) {
                        ext = imgFile.getName().substring(imgFile.getName().lastIndexOf(".") + 1);
                    } else {
                        ext = "gif";
                    }

                    // GIFs get their own layout and the three bitmap types share another; any
                    // other extension matches no case and sets no layout.
                    switch (ext) {
                        case "gif":
                            setContentView(R.layout.activity_advertising_gif);
                            break;
                        case "png":
                            setContentView(R.layout.activity_advertising);
                            break;
                        case "jpg":
                            setContentView(R.layout.activity_advertising);
                            break;
                        case "jpeg":
                            setContentView(R.layout.activity_advertising);
                            break;
                    }

                    ImageButton adsCloseButton = findViewById(R.id.ads_close_button);

                    TextView mNoAdsTitle = findViewById(R.id.ads_no_ads_title);
                    mAdsImage = findViewById(R.id.ads_image);

                    // The same ads_image view receives either an animated GifDrawable opened from
                    // the path or a bitmap decoded with BitmapFactory. A failed GIF load is only
                    // printed, and the image is left unset.
                    switch (ext) {
                        case "gif":
                            try {
                                GifDrawable gifFromFile = new GifDrawable(image);
                                mAdsImage.setImageDrawable(gifFromFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "png":
                            Bitmap myBitmapPng = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mAdsImage.setImageBitmap(myBitmapPng);
                            break;
                        case "jpg":
                            Bitmap myBitmapJpg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mAdsImage.setImageBitmap(myBitmapJpg);
                            break;
                        case "jpeg":
                            Bitmap myBitmapJpeg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            mAdsImage.setImageBitmap(myBitmapJpeg);
                            break;
                    }
                }

                // This is read after the image block, so the view is reported even when the file
                // is absent. A missing or non-integer id throws JSONException and skips the
                // report.
                adsId = jsonObject.getInt("id");
                // execute() runs doInBackground off the UI thread, where the request is only built
                // and enqueued.
                new sendAdsViewsToServer().execute();
            } catch (JSONException e) {
                Helper.Log(TAG,"onCreate: " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (jsonObject != null) {
            // The ad is saved as its JSON text so that onCreate can rebuild it from the bundle
            // after recreation.
            outState.putString("selectedAd", jsonObject.toString());
        }
    }

    public void onClickAds(View view){
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Mobile advertising")
                    .setAction("Ad clicked")
                    .setLabel("Onion")
                    .build());

            Uri uri = Uri.parse(jsonObject.getString("ad_link"));
            // Only links starting with "http", which also covers https, open in a viewer; other
            // schemes are ignored, but the activity still finishes. A missing ad_link throws
            // before finish, so the activity stays open.
            if(uri != null && uri.toString().startsWith("http")) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        uri);
                startActivity(i);
            }
            this.finish();
        } catch (JSONException e) {
            Helper.Log(TAG,"onClick: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public void closeAds(View view){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Mobile advertising")
                .setAction("Close ads clicked")
                .setLabel("Onion")
                .build());

        this.finish();
    }

    /**
     * Sends one view record for adsId. The HTTP call is asynchronous, so its outcome arrives in
     * OkHttp callbacks, not in onPostExecute.
     */
    class sendAdsViewsToServer extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            final OkHttpClient client = new OkHttpClient();

            // The timestamp uses the device's default time zone and a 24-hour clock.
            String pattern = "yyyy-MM-dd HH:mm:ss";
            DateFormat df = new SimpleDateFormat(pattern);
            Date today = Calendar.getInstance().getTime();
            String todayAsString = df.format(today);

            JSONObject modelObject = new JSONObject();
            try {
                // The payload is an array of one record whose _id is always 1; getAdsViews builds
                // records of the same shape from stored rows.
                modelObject.put("_id", 1);
                modelObject.put("ads_id", adsId);
                modelObject.put("datetime", todayAsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(modelObject);

            String json = jsonArray.toString();

            // The user agent joins the package name, a fixed version string, the Android release,
            // model, brand, device and language into one parenthesised line.
            String userAgent =
                    String.format(
                            Locale.US, "%s/%s (Android %s; %s; %s %s; %s)",
                            getPackageName(),
                            "1.7.2",
                            Build.VERSION.RELEASE,
                            Build.MODEL,
                            Build.BRAND,
                            Build.DEVICE,
                            Locale.getDefault().getLanguage()
                    );

            // Sent as multipart form fields rather than as a JSON body: the array text goes under
            // "json", along with the app name and the user agent.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("json", json)
                    .addFormDataPart("app_name", getPackageName())
                    .addFormDataPart("user_agent", userAgent)
                    .build();

            Request request = new Request.Builder()
                    .url("https://space.app-backend.example/api/v1/register-view")
                    .post(requestBody)
                    .build();

            // Views that could not be delivered are stored locally
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // On a network failure the view is kept locally and the exception message is
                    // shown. This callback runs on an OkHttp thread, hence callToastOnThread.
                    Helper.Log(TAG, "Записываю в базу данных");

                    dbHelper.recordAdsView(adsId);
                    callToastOnThread(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() consumes the body, so it can be read only once; it is logged and
                    // compared through this variable.
                    String body = response.body().string();

                    Helper.Log(TAG, "Отправляю в сервер");
                    Helper.Log(TAG, body);

                    // Only a body equal to "1", ignoring case, counts as acknowledged. Any other
                    // reply, including an error page, stores the view locally just as a failure
                    // does.
                    if(!body.equalsIgnoreCase("1")) {
                        Helper.Log(TAG, "Записываю в базу данных");

                        dbHelper.recordAdsView(adsId);
                    }
                }
            });

            // Returns at once after enqueueing; the outcome is handled only in the callbacks.
            return null;
        }

        /**
         * Reads at most the 10 oldest stored views, in ascending datetime order, into records
         * shaped like the outgoing payload. A row that fails conversion is logged and skipped, and
         * the cursor is closed even when the table is empty.
         */
        private JSONArray getAdsViews() {
            Cursor mCursor = database.rawQuery("select * from ads_views order by datetime asc limit 10", null);

            JSONArray modelArray = new JSONArray();

            if (mCursor.moveToFirst()) {
                do {
                    JSONObject modelObject = new JSONObject();
                    try{
                        modelObject.put("_id", mCursor.getInt(mCursor.getColumnIndex("_id")));
                        modelObject.put("ads_id", mCursor.getInt(mCursor.getColumnIndex("ads_id")));
                        modelObject.put("datetime", mCursor.getString(mCursor.getColumnIndex("datetime")));

                        modelArray.put(modelObject);
                    } catch(Exception e) {
                        Log.e("JSON ERROR", e.getMessage());
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();

            return modelArray;
        }
        public void callToastOnThread(final String msg) {
            // A toast must be shown on the UI thread, and the OkHttp failure callback runs on
            // another thread.
            AdvertisingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AdvertisingActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
