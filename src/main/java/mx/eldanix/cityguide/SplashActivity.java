/*
 * Shows a splash screen while a background task refreshes city, place and multimedia data from the
 * API, then opens HomeActivity. A timer thread waits at least 800 ms, then checks the task's
 * status every 100 ms, and opens the home screen in a finally block, so this happens even if the
 * wait is interrupted. DownloadInfoTask downloads all three lists, replaces the stored data,
 * deletes stored files whose URLs are no longer referenced, and on Wi-Fi uploads saved visit and
 * multimedia metrics. Each kind of metric is cleared only after a 201 response. The static helpers
 * load images from a local copy when one exists and check for Wi-Fi.
 */
package mx.eldanix.cityguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.eldanix.cityguide.db.APIService;
import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Multimedia;
import mx.eldanix.cityguide.db.MultimediaMetric;
import mx.eldanix.cityguide.db.Place;
import mx.eldanix.cityguide.db.RetrofitClient;
import mx.eldanix.cityguide.db.Visit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //hand shake with db
        DataSource.getInstance(this, Locale.getDefault().getLanguage());
        //call background info synchronization
        final AsyncTask task = new DownloadInfoTask().execute();
        //wait at least 0.8 secs and until the download task has finished
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(800);
                    //keep waiting while the download task is still running
                    while (!task.getStatus().equals(AsyncTask.Status.FINISHED)) sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent intent = new Intent(SplashActivity.this,
                            HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        timerThread.start();

    }

    /**
     * Asks DataSource for a local path stored for this URL. If there is one, the image is loaded
     * from that file, and if there is none, from the network. An empty URL loads nothing.
     */
    public static void urlIntoImageView(Context c, String url, ImageView img) {
        if (!url.isEmpty()) {
            String localPath = DataSource.getInstance(c, Locale.getDefault().getLanguage()).selectFile(url);
            if (localPath != null) {
                Picasso.with(c).load(new File(localPath)).into(img);
            } else {
                Picasso.with(c).load(url).into(img);
            }
        }
    }

    /**
     * Works like the ImageView version, but passes the result to a Picasso Target callback instead
     * of a view.
     */
    public static void urlIntoImageView(Context c, String url, Target target) {
        if (!url.isEmpty()) {
            String localPath = DataSource.getInstance(c, Locale.getDefault().getLanguage()).selectFile(url);
            if (localPath != null) {
                Picasso.with(c).load(new File(localPath)).into(target);
            } else {
                Picasso.with(c).load(url).into(target);
            }
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so callers must allow
        // for null.
        return cm.getActiveNetworkInfo();
    }

    /**
     * True only when there is an active network, it is connected and it is Wi-Fi. Mobile data or
     * no network gives false.
     */
    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = SplashActivity.getNetworkInfo(context);
        return (info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Runs on a background thread. The splash timer ends its wait when this task reaches FINISHED,
     * which happens when doInBackground returns.
     */
    private class DownloadInfoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            String language = Locale.getDefault().getLanguage();
            APIService apiService = RetrofitClient.getApiService();

            final DataSource datasource = DataSource.getInstance(
                    SplashActivity.this, language);

            // Building the calls sends nothing. Each one runs synchronously on this thread when
            // execute() is called below.
            Call<List<City>> callCity = apiService.getCities(language);
            Call<List<Place>> callPlaces = apiService.getPlaces(language);
            Call<List<Multimedia>> callMultimedia = apiService.getMultimedia(language);

            try {
                // All three downloads finish before datasource.clear(). An exception from any
                // request, or an answer without a body (a non-success status), jumps to the catch
                // and leaves the stored data as it was.
                List<City> cities = callCity.execute().body();
                List<Place> places = callPlaces.execute().body();
                List<Multimedia> multimedia = callMultimedia.execute().body();
                if (cities == null || places == null || multimedia == null)
                    throw new IllegalStateException("The server sent no content");

                //clear db info from City, Place and Multimedia
                datasource.clear();
                //insert fresh data from server
                for (City c : cities) datasource.insert(c);
                for (Place p : places) datasource.insert(p);
                for (Multimedia m : multimedia) datasource.insert(m);
                //clean up for no longer used images or useless files
                List<String> urls = datasource.selectAllUrls();
                for (Map.Entry<String, String> set : datasource.selectAllFiles().entrySet()) {
                    Log.d("SettingUp", "searching for unused references to local storage: " + set.getKey());
                    String url = set.getKey();
                    // A referenced file is kept and its URL removed from the list. For example,
                    // with urls [a, b] and stored files {a -> /x, c -> /y}, a is kept, while /y is
                    // deleted and the row for c is removed.
                    if (urls.contains(url)) urls.remove(url);
                    else {
                        String filePath = set.getValue();
                        //Cleaning up local storage
                        File file = new File(filePath);
                        // The file is deleted only if it exists, but the database row is removed
                        // either way.
                        if (file.exists()) file.delete();
                        //cleaning up db
                        datasource.deleteFile(url);
                    }
                }

                //Send Metrics if an internet connection is alive through wifi
                if (isConnectedWifi(SplashActivity.this)) {
                    Log.d("WiFi", "WiFi Available and connected");
                    //Send Visits Metrics
                    List<Visit> visits = DataSource.getInstance(SplashActivity.this, Locale.getDefault().getLanguage()).selectVisits();
                    if (visits != null && visits.size() > 0) {
                        for (Visit v : visits)
                            Log.d("Metrics", v.getPlaceId() + " , "
                                    + v.getTime() + " , " + v.getCreateDate()
                                    + " , " + v.getLanguage() + " , " + v.getTime() + v.getId_device());
                        // enqueue is asynchronous, so doInBackground, and with it the splash wait,
                        // can end before the response arrives. The clearing in the callback
                        // happens independently of the screen change.
                        Call<Void> callVisits = apiService.sendVisits(visits);
                        callVisits.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d("Metrics", "Visits CODE: " + response.code());
                                // Only 201 clears the stored visits. Any other status leaves them
                                // stored to be sent again on a later run.
                                if (response.code() == 201) {
                                    Log.d("Metrics", "Visits have been sent to server...");
                                    DataSource.getInstance(SplashActivity.this, Locale.getDefault().getLanguage())
                                            .clearVisits();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.d("Metrics", "Failure sending Visits Metrics:" + t.toString());
                            }
                        });
                    }
                    //Send Multimedia Metrics
                    List<MultimediaMetric> metrics = DataSource.getInstance(SplashActivity.this, Locale.getDefault().getLanguage()).selectMultimediaMetrics();
                    if (metrics != null && metrics.size() > 0) {
                        for (MultimediaMetric m : metrics)
                            Log.d("Metrics", m.getIdMultimedia() + " , "
                                    + m.getId_device() + " , " + m.getTime()
                                    + " , " + m.getCreateDate() + " , "
                                    + m.getDurationMultimedia() + " , " + m.getZoom()
                                    + " , " + m.getSoundType() + " , " + m.getBattery());
                        Call<Void> callMetrics = apiService.sendMultimediaMetrics(metrics);
                        callMetrics.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d("Metrics", "MultimediaMetrics CODE: " + response.code());
                                // The same 201 rule applies to multimedia metrics, which are
                                // cleared separately from visits.
                                if (response.code() == 201) {
                                    Log.d("Metrics", "Multimedia Metrics have been sent to server...");
                                    DataSource.getInstance(SplashActivity.this, Locale.getDefault().getLanguage())
                                            .clearMultimediaMetrics();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.d("Metrics", "Failure sending Multimedia Metrics:" + t.toString());
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any exception in the downloads, inserts, cleanup or metric setup is logged here.
                // The task still returns normally, so the splash goes on to the home screen.
                Log.e("SplashActivity", e.toString());
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            //not in use at all
        }

    }
}
