/*
 * Fetches the list of ads for this app, caches it as ads.json in internal storage together with
 * the ad images, and serves unexpired ads to MainActivity. fetchAdsFromServer calls the API only
 * when no cached file exists or its created_date differs from today. It then clears the image
 * folder, rebuilds the JSON with local image paths, queues the image downloads, saves the file and
 * reloads it. readJSON drops ads past their end_date and publishes the result in the shared
 * Helper.mAdsJSON, which isShowAd and randomAd read.
 */
package tj.agroinform.onion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tj.agroinform.onion.Api.RetroClient;
import tj.agroinform.onion.Model.Ad;
import tj.agroinform.onion.Model.AdList;
import tj.agroinform.onion.Utils.Helper;
import tj.agroinform.onion.Utils.Utils;

class MobiAds {
    private static final String TAG = "mydebug";
    /**
     * Body of the last successful fetch, read by createJsonObj.
     */
    private Ad mAd;
    /**
     * Today's date as yyyy-MM-dd, fixed when the object is built; it is written as created_date
     * and used for expiry checks, so an object kept past midnight still uses the old date.
     */
    private String mCurrentDate;
    private String mInternalStorage;
    private String mJSONfile;
    private Context mContext;
    private ArrayList<Target> myTargets = new ArrayList<>();

    MobiAds(Context context) {
        mContext = context;
        mInternalStorage = mContext.getFilesDir().getAbsolutePath();
        // Path of the cached list; saveJsonFile writes the same file from the folder and the name.
        mJSONfile = mInternalStorage + "/ads.json";
        mCurrentDate = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault()).format(new Date());
    }

    void fetchAdsFromServer() {
        // isFetchJSON also loads the cached file into Helper.mAdsJSON as a side effect.
        if (isFetchJSON()) {
            Call<Ad> call = RetroClient.getApiService(mContext).getMobileAds(mContext.getPackageName());
            call.enqueue(new Callback<Ad>() {
                @Override
                public void onResponse(Call<Ad> call, Response<Ad> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            // Old images are deleted before the new list is built, and
                            // createJsonObj recreates the folder.
                            File adsImages = new File(mInternalStorage + File.separator + "ads-images");
                            if (adsImages.exists())
                                new Utils().deleteRecursive(adsImages);

                            mAd = response.body();
                            JSONObject jsonObject = createJsonObj();
                            if (jsonObject != null) {
                                try {
                                    // An empty list is not saved, which leaves the previous file
                                    // and its created_date in place, so the next call asks the
                                    // server again.
                                    if (jsonObject.getJSONArray("ads").length() > 0) {
                                        saveJsonFile(jsonObject);
                                        // Reload so that Helper.mAdsJSON holds the new list with
                                        // expired entries removed.
                                        readJSON();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<Ad> call, Throwable t) {
                    Helper.Log(TAG, "onFailure: " + t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Builds the cache object: app_id, created_date set to today, and an ads array with one entry
     * per ad whose ad_img holds the local path in place of the remote URL.
     */
    private JSONObject createJsonObj() {
        JSONObject json = new JSONObject();

        try {
            String adsImagesFolder = File.separator + "ads-images";
            String downloadedFolder = mInternalStorage + adsImagesFolder;
            File f = new File(downloadedFolder);
            if (!f.exists())
                f.mkdir();

            json.put("app_id", mAd.getAppId());
            json.put("created_date", mCurrentDate);
            JSONArray jsonArr = new JSONArray();
            for (AdList ad : mAd.getAds()) {
                String img = ad.getAdImg();
                // The local name is the last path segment, so a URL ending in /img/banner1.jpg is
                // stored as ads-images/banner1.jpg; ads whose image names match share one local
                // file.
                String[] imgUrl = img.split("/");
                String imgName = imgUrl[imgUrl.length - 1];

                String targetFile = f + File.separator + imgName;

                // This only queues the download, so the file may not exist yet when the JSON is
                // saved; MainActivity therefore checks for the file before showing an ad.
                downloadAdImage(ad.getAdImg(), targetFile);

                JSONObject obj = new JSONObject();
                obj.put("id", ad.getId());
                obj.put("name", ad.getName());
                obj.put("ad_img", downloadedFolder + "/" + imgName);
                obj.put("start_date", ad.getStartDate());
                obj.put("end_date", ad.getEndDate());
                obj.put("ad_link", ad.getAdLink());
                obj.put("language", ad.getLanguage());

                jsonArr.put(obj);
            }

            json.put("ads", jsonArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Picks uniformly among the unexpired ads and returns null if the ads array is missing.
     * Callers check isShowAd first, which guarantees a loaded, non-empty array, since nextInt
     * needs a positive bound.
     */
    JSONObject randomAd() {
        try {
            JSONArray allAds = Helper.mAdsJSON.getJSONArray("ads");
            Random r = new Random();
            return allAds.getJSONObject(r.nextInt(allAds.length()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    boolean isShowAd() {
        // Loads the cache lazily on first use; without a file the answer is false.
        if (Helper.mAdsJSON == null && isJsonExists()) {
            readJSON();
        }

        try {
            return Helper.mAdsJSON != null &&
                    Helper.mAdsJSON.getJSONArray("ads") != null &&
                    Helper.mAdsJSON.getJSONArray("ads").length() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the cached file and drops ads past their end_date before publishing the result; on
     * read or parse errors Helper.mAdsJSON keeps its previous value.
     */
    private void readJSON() {
        FileInputStream is;
        try {
            is = new FileInputStream(mJSONfile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            JSONObject mJson = new JSONObject(new String(buffer, "UTF-8"));
            JSONArray mJsonArray = mJson.getJSONArray("ads");
            JSONArray notExpired = new JSONArray();

            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject obj = mJsonArray.getJSONObject(i);
                String expirationDate = obj.getString("end_date");
                // For yyyy-MM-dd strings, text order matches date order, and compare <= 0 keeps an
                // ad through its end date inclusive.
                int compare = mCurrentDate.compareTo(expirationDate);
                if (compare <= 0) {
                    notExpired.put(obj);
                }
            }

            // The array is swapped for the filtered one while created_date is kept, because
            // isFetchJSON reads it.
            mJson.remove("ads");
            mJson.put("ads", notExpired);

            Helper.mAdsJSON = mJson;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean isJsonExists() {
        File f = new File(mJSONfile);
        if (f.exists())
            return true;
        return false;
    }

    /**
     * Returns false only when the cache is loaded and was created today; a missing file or a
     * missing created_date both lead to a fetch.
     */
    private boolean isFetchJSON() {
        try {
            if (isJsonExists()) {
                readJSON();
                if (Helper.mAdsJSON != null) {
                    String lastUpdatedDate = Helper.mAdsJSON.getString("created_date");
                    if (mCurrentDate.equals(lastUpdatedDate)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Overwrites ads.json in internal storage; errors are only printed, so readJSON then sees the
     * old file or none.
     */
    private void saveJsonFile(JSONObject jsonObject) {
        String filename = "ads.json";
        File file = new File(mInternalStorage, filename);

        try {
            FileWriter writer = new FileWriter(file);
            writer.write(jsonObject.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues file_url for download to targetFile through Fetch, with up to three concurrent
     * downloads; the callbacks report only the queuing result.
     */
    private void downloadAdImage(String file_url, final String targetFile) {
        Helper.Log(TAG, "Downloading " + file_url);
        Helper.Log(TAG, "TargetFile: " + targetFile);

        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(mContext)
                .setDownloadConcurrentLimit(3)
                .build();
        Fetch fetch = Fetch.Impl.getInstance(fetchConfiguration);
        final Request request = new Request(file_url, targetFile);
        request.setPriority(Priority.NORMAL);
        request.setNetworkType(NetworkType.ALL);

        fetch.enqueue(request,
                updatedRequest -> {
                    //Request was successfully enqueued for download.
                    Helper.Log(TAG, "Downloaded successfully");
                },
                error -> {
                    //A error occurred enqueuing the request.
                    Helper.Log(TAG, "An error occurred enqueuing the request.");
                });
    }

    /**
     * Loads file_url with Picasso and hands the bitmap to callBack.
     */
    private void downloadImage(String file_url, Target callBack) {
        Picasso.get().load(file_url).into(callBack);
    }

    /**
     * The returned Target writes the loaded bitmap to filePath as a quality-100 JPEG on a new
     * thread, keeping file I/O off the main thread where Picasso delivers the callback; load
     * failures are ignored.
     */
    private Target getTarget(final String filePath){
        Target target = new Target(){

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        File file = new File(filePath);
                        try {
                            file.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getLocalizedMessage());
                        }
                    }
                }).start();

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        return target;
    }
}
