/*
 * Hosts a WebView that shows bundled HTML pages in the language saved in preferences, along with a
 * banner ad and a timed series of full-screen ads. onCreate maps the saved language to an asset
 * folder and a locale, then sets up the banner, the analytics tracker and the WebView. It asks
 * MobiAds to refresh its ads when the device is online and uploads pending ad-view rows from the
 * local database. Pages call back into the activity through WebAppInterface. Between onStart and
 * onPause a Handler runs adsHandler up to three times, and each run can open AdvertisingActivity
 * for a random stored ad.
 */
package tj.agroinform.onion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.agroinform.onion.DB.DBHelper;
import tj.agroinform.onion.Utils.CheckConnection;
import tj.agroinform.onion.Utils.Helper;

public class MainActivity extends Activity {
    WebView mwebView;
    MobiAds mMobiAds;
    private AdView mAdView;
    private Tracker mTracker;

    String verName;
    SharedPreferences sPref;

    DBHelper dbHelper;
    /**
     * Opened once in onCreate and shared with the upload task, which reads and deletes ads_views
     * rows through it.
     */
    public SQLiteDatabase database;

    private static final String TAG = "mydebug";

    String BASE_URL;

    /**
     * Runs adsHandler on the thread that created the activity; it is set to null after the third
     * ad run, which makes onStart skip scheduling from then on.
     */
    private Handler mHandler = new Handler();
    /**
     * Waits in milliseconds: the first run comes 20 s after scheduling, the second 120 s after the
     * first, and the third 240 s after the second.
     */
    private ArrayList<Integer> mDelays = new ArrayList<>();
    /**
     * Delay used by startAdsTask; adsHandler advances it and onStart does not reset it, so a
     * restarted activity waits the current step's delay.
     */
    private Integer mDelay;
    /**
     * Number of ad runs done; at 3 the schedule ends for good.
     */
    private int mRepeater = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list is filled before mDelay is read here, and so before onStart calls startAdsTask.
        mDelays.add(20000);
        mDelays.add(120000);
        mDelays.add(240000);
        mDelay = mDelays.get(0);
        super.onCreate(savedInstanceState);
        this.sPref = getPreferences(MODE_PRIVATE);
        dbHelper = new DBHelper(this);
        database = dbHelper.getDatabase();
        String language = "ru";
        // Maps the saved code to a locale code for Helper.setLocale and to the asset folder with
        // that language's pages; an unknown code or a missing key falls back to Russian.
        switch (this.sPref.getString("language", "ru")) {
            case "ru":
                language = "ru";
                BASE_URL = "file:///android_asset/onion/ru";
                break;
            case "tj":
                language = "tg";
                BASE_URL = "file:///android_asset/onion/tj";
                break;
            case "kg":
                language = "ky";
                BASE_URL = "file:///android_asset/onion/kg";
                break;
            case "en":
                language = "en";
                BASE_URL = "file:///android_asset/onion/en";
                break;
            default:
                language = "ru";
                BASE_URL = "file:///android_asset/onion/ru";
                break;
        }
        setContentView(R.layout.activity_main);

        // Change language
        Helper.setLocale(this, language);

        // Initialize the mobile ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner is shown only once the listener sees a loaded ad, and it is removed from the
        // layout when loading fails.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                MainActivity.this.mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                MainActivity.this.mAdView.setVisibility(View.GONE);
            }
        });

        // Send info to GoogleAnalytics
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        // Hits are kept locally and dispatched every 24 * 60 * 60 = 86400 seconds, once a day.
        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(24 * 60 * 60);

        mwebView = findViewById(R.id.webview);
        mwebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mwebView.getSettings().setAllowFileAccessFromFileURLs(true);
            mwebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // Page scripts reach WebAppInterface as window.Android, and its @JavascriptInterface
        // methods are the ones they can call.
        mwebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        mwebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                verName = "1.7.2";
                // After each page load, the page's callFromActivity function receives the version
                // string, so every bundled page is expected to define it.
                mwebView.loadUrl("javascript:callFromActivity('" + verName + "')");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web, phone and mail links go to another app through ACTION_VIEW, and the current
                // page is then reloaded; bundled asset URLs load in place and any other scheme is
                // ignored. Every branch returns true, so the WebView never navigates by itself.
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("tel:") || url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } else {
                    if (url.startsWith("file:///android_asset/")) {
                        view.loadUrl(url);
                    }
                    return true;
                }

                view.reload();
                return true;

            }

        });

        // Each language folder needs an index.html as its entry page.
        mwebView.loadUrl(BASE_URL + "/index.html");
        mwebView.saveState(savedInstanceState);

        // Initialize MobiAds
        mMobiAds = new MobiAds(this);

        // If internet connection is connected
        // Make an Api call to get the advertisements
        new CheckConnection(this, new CheckConnection.Consumer() {
            @Override
            public void accept(Boolean isConnected) {
                // The connectivity result arrives through this callback, and MobiAds contacts the
                // server only when it reports true.
                if (isConnected)
                    mMobiAds.fetchAdsFromServer();
                else
                    Helper.Log(TAG, "No internet connection");
            }
        });

        // The view upload runs on every creation regardless of the connectivity check; a network
        // failure only shows a toast.
        new sendAdsViewsToServer().execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first; only when no history is left does the
        // default handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mwebView.canGoBack()) {
            mwebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Bridge whose annotated methods page JavaScript calls; it uses the outer activity's tracker
     * and preferences.
     */
    public class WebAppInterface {
        SharedPreferences sPref;
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendPageNameGoogleAnalytics(String pageName) {
            // Screen view named by the page, sent with the tracker set up in onCreate.
            mTracker.setScreenName(pageName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        @JavascriptInterface
        public void showToast(String text) {
            Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void changeLanguage(String language) {
            // Uses the same preference file and key that onCreate reads; commit writes
            // synchronously, so the value is stored before the restart below.
            sPref = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString("language", language);
            ed.commit();
            Toast.makeText(mContext, "Язык приложения был изменен.", Toast.LENGTH_LONG).show();
            // Finishing and starting a fresh MainActivity reruns onCreate, which picks up the new
            // folder and locale.
            finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void checkInternet() {
            new InternetCheck(new InternetCheck.Consumer() {
                @Override
                public Boolean accept(Boolean isConnected) {
                    // The alert appears only when InternetCheck reports no connection.
                    if (!isConnected) {
                        showAlertIsInternetConnected();
                    }
                    return true;
                }
            });
        }

        /**
         * The dialog is non-cancelable, so back and outside taps do not close it; only the OK
         * button does.
         */
        public void showAlertIsInternetConnected() {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Уведомление")
                    .setMessage("Доступ к данным инструментам возможен ТОЛЬКО при подключении к Интернету!")
                    .setNegativeButton("ОК", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Posts one run after the current mDelay; later runs are posted from inside adsHandler.
     */
    private void startAdsTask() {
        mHandler.postDelayed(adsHandler, mDelay);
    }

    private void stopAdsTask() {
        // Both fields become null after the final run, which is why they are checked here.
        // removeCallbacksAndMessages(null) also drops any other pending message on this Handler.
        if (mHandler != null && adsHandler != null)
            mHandler.removeCallbacks(adsHandler);
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

    private Runnable adsHandler = new Runnable() {
        @Override
        public void run() {
            // With no unexpired ads, the schedule stops without counting a run, so the next
            // onStart schedules it again.
            if (!mMobiAds.isShowAd()) {
                stopAdsTask();
                Helper.Log(TAG, "Ad has been stopped because mRepeater is equal to " + mRepeater);
            } else if (mMobiAds.isShowAd()) {
                // 1. To get the advertisement randomly.
                JSONObject ad = mMobiAds.randomAd();

                // 2. Check if the file exists or not.
                if (ad != null) {
                    // + Get file name of the image
                    File imgFile = null;
                    try {
                        String ad_img = ad.getString("ad_img");
                        imgFile = new File(ad_img);
                    } catch (JSONException e) {
                        Helper.Log(TAG, "run: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                    // MobiAds downloads images asynchronously, so an ad whose file is not on disk
                    // yet is skipped; the run still counts toward the three.
                    if (imgFile != null && imgFile.exists()) {
                        // 3. Call AdvertisingActivity
                        Intent intent = new Intent(MainActivity.this, AdvertisingActivity.class);
                        // The ad travels as JSON text under the selectedAd key.
                        intent.putExtra("selectedAd", ad.toString());
                        startActivity(intent);
                    }
                }

                mRepeater++;
                // After the third run the handler and runnable are dropped, so onStart no longer
                // restarts the schedule in this activity instance.
                if (mRepeater >= 3) {
                    stopAdsTask();
                    Helper.Log(TAG, "Ad has been stoped because mRepeater is equal to " + mRepeater);
                    if (mHandler != null)
                        mHandler = null;

                    if (adsHandler != null)
                        adsHandler = null;
                } else {
                    // Example: after the first run mRepeater is 1, so the next post waits
                    // mDelays.get(1) = 120000 ms; after the second run it waits 240000 ms.
                    mDelay = mDelays.get(mRepeater);
                    Helper.Log(TAG, "Step: " + Integer.toString(mRepeater));
                    Helper.Log(TAG, "Delay: " + Integer.toString(mDelay));
                    mHandler.postDelayed(adsHandler, mDelay);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Both are null once all three runs are done.
        if (adsHandler != null && mHandler != null) {
            startAdsTask();
        } else {
            Helper.Log(TAG, "mHandler is null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops pending ads while the activity is not in front; they are posted again only when
        // onStart runs, not on a plain resume.
        stopAdsTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAdsTask();
    }

    /**
     * Sends up to ten of the oldest ad-view rows to the server and deletes them locally once the
     * server accepts them.
     */
    class sendAdsViewsToServer extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            OkHttpClient client = new OkHttpClient();


                sPref = getPreferences(MODE_PRIVATE);
                final JSONArray adsViews = getAdsViews();

                // Nothing is sent when the table is empty.
                if (adsViews.length() > 0) {
                    MultipartBody formBody = null;
                    String logJson = adsViews.toString();

                    // The format is package/version (Android release; model; brand device;
                    // language), where language is the two-letter code of the default locale.
                    String userAgent = String.format(Locale.US, "%s/%s (Android %s; %s; %s %s; %s)", getPackageName(),
                            "1.7.2", Build.VERSION.RELEASE, Build.MODEL, Build.BRAND,
                            Build.DEVICE, Locale.getDefault().getLanguage());


                    // Form fields: json carries the array of {_id, ads_id, datetime} rows,
                    // alongside the package name and the user agent.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("json", logJson)
                            .addFormDataPart("app_name", getPackageName())
                            .addFormDataPart("user_agent", userAgent)
                            .build();


                    // Register the ad views on the server
                    Request request = new Request.Builder()
                            .url("https://ads-server.example/api/v1/register-view")
                            .post(formBody)
                            .build();

                    // enqueue sends on OkHttp's own threads, so doInBackground returns at once and
                    // these callbacks run later off the main thread; this is why the failure toast
                    // is posted to the UI thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            callToastOnThread(e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String strResp = response.body().string();
                            // Only a body of exactly "1" counts as accepted; any other answer
                            // keeps the rows, so a later launch sends them again.
                            if (strResp.equals("1")) {
                                for (int i = 0; i < adsViews.length(); i++) {
                                    try {
                                        JSONObject adsView = adsViews.getJSONObject(i);
                                        // Rows are deleted by the _id values captured when the
                                        // batch was built, so rows added in the meantime stay.
                                        String _id = Integer.toString(adsView.getInt("_id"));
                                        database.execSQL("Delete from ads_views where _id = " + _id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }


            return null;
        }

        private JSONArray getAdsViews() {
            int limit = 10;
            // Oldest first by datetime, with at most limit rows per upload, so a backlog drains
            // ten rows per launch.
            Cursor c = database.rawQuery("select * from ads_views order by datetime asc limit " + limit, null);
            JSONArray outputJsonArray = new JSONArray();

            if (c.moveToFirst()) {
                do {
                    JSONObject outputJsonObject = new JSONObject();
                    try {
                        outputJsonObject.put("_id", c.getInt(c.getColumnIndex("_id")));
                        outputJsonObject.put("ads_id", c.getInt(c.getColumnIndex("ads_id")));
                        outputJsonObject.put("datetime", c.getString(c.getColumnIndex("datetime")));
                        outputJsonArray.put(outputJsonObject);
                    } catch (Exception e) {
                        Log.e("JSON ERROR", e.getMessage());
                    }
                } while (c.moveToNext());
            }
            c.close();
            return outputJsonArray;
        }

        public void callToastOnThread(final String msg){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
