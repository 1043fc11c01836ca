/*
 * Shows one city's header, stop count and total hours, and two swipe carousels over that city's
 * places: a compact list and a detail view built on a copy of the same places. Each swipe moves
 * the top place to the end of its list and advances a shared counter for the page label. Tapping a
 * list card rotates the detail copy to the same place, and closing the detail rotates the list
 * back to match. The download button either deletes a city's stored files or starts a background
 * task that saves each multimedia URL into the app's files directory. That task records each
 * URL-to-path pair through DataSource and, when it finishes uncancelled, adds the city id to a
 * JSON list in the default SharedPreferences.
 */
package mx.eldanix.cityguide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Multimedia;
import mx.eldanix.cityguide.db.Place;
import mx.eldanix.cityguide.various.TypeFacesContainer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 Activity which holds the information retrieved when the user selects a specific city.
 A download button is available to download the assets (city images, video, etc) to the
 android device in order to be used offline.

 Stores the ids of downloaded cities in SharedPreferences.

 The download button enequeues the list of urls and downloads, one by one, the assets (in the
 background using an AsyncTask).
 **/
public class CitiesInfoActivity extends AppCompatActivity
{
    /**
     * Compact list carousel; it always shows the head of places, which its fling listener rotates.
     */
    private SwipeFlingAdapterView carousel;
    /**
     * Detail carousel over placesInDetail; it is shown only after a list card is tapped and hidden
     * again by closePlacesInDetail.
     */
    private SwipeFlingAdapterView carouselInDetail;
    /**
     * places is the same list object CardViewPlacesAdapter renders, so rotating it here changes
     * what the carousel shows. placesInDetail holds separate Place copies in the same starting
     * order, so the two lists rotate independently.
     */
    private List<Place> places, placesInDetail;
    /**
     * Kept so a second click on the download button can read the task's status and cancel it
     * instead of starting another.
     */
    private AsyncTask<URL, Integer, Map<String, Long>> downloadTask;
    /**
     * Incremented by every swipe in either carousel and never decremented. The page label shows
     * counter % places.size() + 1: with 5 places and counter 7 it reads "3 / 5". Each instance
     * starts at 0, as its label does.
     */
    private int counter;

    /**
     * Static, so each onCreate overwrites these with adapters bound to the newest instance; the
     * listeners reach the adapters through these fields.
     */
    public static CardViewPlacesAdapter  cardViewPlacesAdapter;
    public static CardViewPlacesInDetailAdapter cardViewPlacesInDetailAdapter;
    /**
     * Shared by both adapters and overwritten on every getView call; CardViewPlacesAdapter reads
     * cardImage from it right after assigning it.
     */
    public static ViewHolderCardViewPlaces viewHolderCardViewPlaces;

    //measured on the onCreate() and used in other methods/innerclasses
    int cardTopOffset,
        cityPicHeight;

    /**
     * The two offsets are measured before the adapters are attached, because every card inflated
     * by getView reads them for its margins.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cities_info);

        //set fonts
        ((TextView)findViewById(R.id.cityName)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        ((TextView)findViewById(R.id.citySubtitle)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        ((TextView)findViewById(R.id.durationLabel)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        ((TextView)findViewById(R.id.durationText)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        ((TextView)findViewById(R.id.stopsLabel)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        ((TextView)findViewById(R.id.stopsText)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        ((TextView)findViewById(R.id.itinerarioLabel)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        ((TextView)findViewById(R.id.pageCountText)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        ((TextView)findViewById(R.id.iniciaLabel)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        ((TextView)findViewById(R.id.rutaLabel)).setTypeface(TypeFacesContainer.getInstance(this).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));

        //measure stuff, calculate paddings, manipulate layout positions (programmatically) to avoid overlapping
        Display d = getWindowManager().getDefaultDisplay();
        // Display.getSize fills the point with the usable display size in pixels; only its height
        // is used.
        Point p = new Point();
        d.getSize(p);
        // The header picture takes a third of the display height, truncated: 1920 px gives (int)
        // 633.6 = 633.
        findViewById(R.id.cityPicLayout).getLayoutParams().height = (int) (p.y * 0.33);
        findViewById(R.id.cityPicLayout).requestLayout();
        // Sums the declared layout heights of the header views, so the list cards start below
        // them. Only fixed heights add up correctly here, since WRAP_CONTENT and MATCH_PARENT are
        // negative constants.
        cardTopOffset = findViewById(R.id.cityPicLayout).getLayoutParams().height +
                findViewById(R.id.line).getLayoutParams().height +
                findViewById(R.id.itinerarioLabel).getLayoutParams().height +
                findViewById(R.id.download).getLayoutParams().height;
        // Same value written just above; detail cards use half of it as their top margin.
        cityPicHeight = findViewById(R.id.cityPicLayout).getLayoutParams().height;

        // DataSource is obtained per device language, so the text fields of the city and its
        // places come in that language.
        DataSource datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        // A missing idCity extra falls back to 0.
        City city = datasource.selectCity(getIntent().getIntExtra("idCity", 0));

        //retrieve preferences and if this city is downloaded, change the download btn icon
        ArrayList<String> downloaded;
        // Returns an empty list when the key was never stored, was cleared, or holds JSON that
        // does not parse.
        downloaded = getStringArrayPref(CitiesInfoActivity.this, "downloadedIdCities");

        //sanity check to see whether it is downloaded or not, sanity check to avoid NPE
        Log.d("DDD", "Back: " + getIntent().getIntExtra("idCity", 0) + "  ::::  size " + downloaded.size());
        // Ids are stored as strings, so the int id is converted before the contains check.
        if(! (downloaded.isEmpty()) && downloaded.contains(Integer.toString(city.getIdCity())))
        {
            // The delete icon marks a downloaded city; a click then removes its files instead of
            // downloading.
            findViewById(R.id.download).setBackground(getResources().getDrawable(R.drawable.delete));
        }

        // The header image is passed to SplashActivity.urlIntoImageView together with the city's
        // medium image value.
        ImageView cityPic = (ImageView) findViewById(R.id.cityPic);
        SplashActivity.urlIntoImageView(this, city.getImagemedium(), cityPic);

        ((TextView) findViewById(R.id.cityName)).setText(city.getName().toUpperCase());
        ((TextView) findViewById(R.id.citySubtitle)).setText(city.getSubtitle().toUpperCase());

        // This list is later rotated in place by swipes, so its order no longer matches the
        // database order after the first swipe.
        places = datasource.selectPlacesByCity(city.getIdCity());
        // New Place objects are built from every field, so the detail list has its own elements in
        // the same order.
        placesInDetail = new ArrayList<>();
        for(Place p2 : places)
        {
            placesInDetail.add(new Place(p2.getIdPlaces(), p2.getName(), p2.getDescription(),
                    p2.getInfo(), p2.getAbout(), p2.getHours(), p2.getTel(), p2.getPageURL(),
                    p2.getAddress(), p2.getLatitude(), p2.getLongitude(), p2.getStatusDate(),
                    p2.getMinor(), p2.getIdCity(), p2.getDuration(), p2.getCurrency(),
                    p2.getCost(), p2.getImagefull(), p2.getImagelinkspace(), p2.getLocations()));
        }
        ((TextView) findViewById(R.id.stopsText)).setText("" + places.size());
        // Summed as place durations and shown divided by 60 as hours: 45, 90 and 30 give 165 / 60
        // = 2.75.
        int duration = 0;
        for(Place p3 : places)
        {
            duration += p3.getDuration();
        }
        // One fraction digit with DecimalFormat's default half-even rounding turns 2.75 into
        // "2.8"; a whole result such as 2.0 shows as "2".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        ((TextView) findViewById(R.id.durationText)).setText(df.format((duration / 60.0)) + " hrs.");
        (((TextView) findViewById(R.id.pageCountText))).setText(("1 / " + (((TextView)findViewById(R.id.stopsText)).getText())));

        //set data adapters and listeners for the two carousel views (one has sthe places and the other to see the details
        carousel = (SwipeFlingAdapterView) findViewById(R.id.carousel);
        // The adapter keeps a reference to places rather than a copy, so rotations below are what
        // it renders.
        cardViewPlacesAdapter = new CardViewPlacesAdapter(places, CitiesInfoActivity.this);
        carousel.setAdapter(cardViewPlacesAdapter);
        // removeFirstObjectInAdapter and onAdapterAboutToEmpty do nothing because the list never
        // shrinks; cards are moved to the end instead of removed.
        carousel.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
            }
            @Override
            public void onLeftCardExit(Object dataObject) {
                // The counter advances before the label is rebuilt, so the first swipe shows "2 /
                // n".
                CitiesInfoActivity.this.counter++;
                // Rotation by one: [A, B, C] becomes [B, C, A], and the carousel's top card
                // becomes B after the data change.
                Place p = CitiesInfoActivity.this.places.get(0);
                CitiesInfoActivity.this.places.remove(0);
                CitiesInfoActivity.this.places.add(p);
                cardViewPlacesAdapter.notifyDataSetChanged();
                (((TextView) findViewById(R.id.pageCountText))).setText((CitiesInfoActivity.this.counter % CitiesInfoActivity.this.places.size()) + 1 + " / " + (((TextView)findViewById(R.id.stopsText)).getText()));
            }
            @Override
            public void onRightCardExit(Object dataObject) {
                // Right swipes rotate the same way as left swipes; direction does not change the
                // order.
                CitiesInfoActivity.this.counter++;
                Place p = CitiesInfoActivity.this.places.get(0);
                CitiesInfoActivity.this.places.remove(0);
                CitiesInfoActivity.this.places.add(p);
                cardViewPlacesAdapter.notifyDataSetChanged();
                ((TextView) findViewById(R.id.pageCountText)).setText((CitiesInfoActivity.this.counter % CitiesInfoActivity.this.places.size()) + 1 + " / " + (((TextView)findViewById(R.id.stopsText)).getText()));
            }
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }
            @Override
            public void onScroll(float scrollProgressPercent) {
                // getSelectedView can be null when no card is on top, hence the guard.
                View view = CitiesInfoActivity.this.carousel.getSelectedView();
                if (view != null)
                {
                    //fade out the card while it is being swiped
                    if (scrollProgressPercent != 0)
                    {
                        // Opacity falls to half at full swipe: progress 0.4 or -0.4 gives 0.8, and
                        // 1 or -1 gives 0.5.
                        view.setAlpha(1 - Math.abs(scrollProgressPercent * 0.5f));
                    }
                    else
                    {
                        // A progress of exactly 0 means the card is back at rest, so full opacity
                        // is restored.
                        view.setAlpha(1f);
                    }
                    //turn off button fade overlay
                    view.findViewById(R.id.background).setAlpha(0f);
                }
            }
        });
        // Tapping a list card switches to the detail carousel positioned at the same place.
        carousel.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // Clears the tapped card's overlay before the views are swapped.
                CitiesInfoActivity.this.carousel.getSelectedView().findViewById(R.id.background).setAlpha(0f);
                cardViewPlacesAdapter.notifyDataSetChanged();
                // The detail list is rotated to the tapped place, which the label counts. The
                // carousel keeps its top card across data changes, so its cards are dropped.
                while (placesInDetail.get(0).getIdPlaces() != places.get(0).getIdPlaces()) placesInDetail.add(placesInDetail.remove(0));
                CitiesInfoActivity.this.carouselInDetail.removeAllViewsInLayout();
                cardViewPlacesInDetailAdapter.notifyDataSetChanged();

                //some animations and hide the list when places are clicked and shown in detail
                findViewById(R.id.carouselDetail).setVisibility(View.VISIBLE);
                findViewById(R.id.carouselDetail).bringToFront();
                findViewById(R.id.carouselDetail).startAnimation(AnimationUtils.loadAnimation(CitiesInfoActivity.this, R.anim.appear_scaley_from_top));
                findViewById(R.id.carousel).startAnimation(AnimationUtils.loadAnimation(CitiesInfoActivity.this, R.anim.exit_to_bottom));
                // The list is set to GONE right after its exit animation starts; the animation
                // still plays, but the list takes no touches afterwards.
                findViewById(R.id.carousel).setVisibility(View.GONE);
                findViewById(R.id.pageCountText).bringToFront();
                // The page label pops in after 500 ms and takes 250 ms, so it appears once the
                // detail has begun scaling in.
                Animation a = AnimationUtils.loadAnimation(CitiesInfoActivity.this, R.anim.appear_scalexy_from_center);
                a.setStartOffset(500);
                a.setDuration(250);
                findViewById(R.id.pageCountText).startAnimation(a);
                // These start-route controls were drawn below the detail carousel after
                // bringToFront above, so they are raised again to stay tappable.
                findViewById(R.id.iniciaLabel).bringToFront();
                findViewById(R.id.startRoute).bringToFront();
                findViewById(R.id.rutaLabel).bringToFront();
            }
        });

        // Built after the list listener, which uses carouselInDetail only when a card is tapped,
        // by then assigned.
        carouselInDetail = (SwipeFlingAdapterView) findViewById(R.id.carouselDetail);
        cardViewPlacesInDetailAdapter = new CardViewPlacesInDetailAdapter(placesInDetail, CitiesInfoActivity.this);
        carouselInDetail.setAdapter(cardViewPlacesInDetailAdapter);
        // Same rotation and fade logic as the list carousel, applied to placesInDetail.
        carouselInDetail.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
            }
            @Override
            public void onLeftCardExit(Object dataObject) {
                CitiesInfoActivity.this.counter++;
                // Same rotation as the list carousel, applied to the detail copy. The label still
                // divides by places.size(), which equals placesInDetail.size() because
                // placesInDetail is a copy.
                Place p = CitiesInfoActivity.this.placesInDetail.get(0);
                // Rotation of the detail copy: [A, B, C] becomes [B, C, A], so the next place is
                // on top.
                CitiesInfoActivity.this.placesInDetail.remove(0);
                CitiesInfoActivity.this.placesInDetail.add(p);
                cardViewPlacesInDetailAdapter.notifyDataSetChanged();
                (((TextView) findViewById(R.id.pageCountText))).setText((CitiesInfoActivity.this.counter % CitiesInfoActivity.this.places.size()) + 1 + " / " + (((TextView)findViewById(R.id.stopsText)).getText()));
            }
            @Override
            public void onRightCardExit(Object dataObject) {
                CitiesInfoActivity.this.counter++;
                // Right swipes rotate the detail copy the same way as left swipes.
                Place p = CitiesInfoActivity.this.placesInDetail.get(0);
                CitiesInfoActivity.this.placesInDetail.remove(0);
                CitiesInfoActivity.this.placesInDetail.add(p);
                cardViewPlacesInDetailAdapter.notifyDataSetChanged();
                ((TextView) findViewById(R.id.pageCountText)).setText((CitiesInfoActivity.this.counter % CitiesInfoActivity.this.places.size()) + 1 + " / " + (((TextView)findViewById(R.id.stopsText)).getText()));
            }
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }
            @Override
            public void onScroll(float scrollProgressPercent) {
                // Same fade rule as the list carousel: half opacity at full swipe.
                View view = CitiesInfoActivity.this.carouselInDetail.getSelectedView();
                if (view != null)
                {
                    //fade out the card while it is being swiped
                    if (scrollProgressPercent != 0)
                    {
                        view.setAlpha(1 - Math.abs(scrollProgressPercent * 0.5f));
                    }
                    else
                    {
                        view.setAlpha(1f);
                    }
                    //turn off button fade overlay
                    view.findViewById(R.id.background).setAlpha(0f);
                }
            }
        });
        // A tap in the detail view only clears the card overlay; it does not switch views.
        carouselInDetail.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                CitiesInfoActivity.this.carouselInDetail.getSelectedView().findViewById(R.id.background).setAlpha(0f);
                cardViewPlacesInDetailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * When "START ROUTE" button is clicked.
     * @param view current view
     */
    public void startRoute(View view)
    {
        // The route screen gets the same city id this activity received, 0 if it had none.
        Intent iin = new Intent(this, StartRouteActivity.class);
        iin.putExtra("idCity", getIntent().getIntExtra("idCity", 0));
        iin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iin);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
    }

    /**
     * When "VER MAPA" button is clicked.
     * @param view current view
     */
    public void seeMap(View view)
    {
        // The map receives the city id and the id of the place currently on top of the detail
        // carousel.
        Intent iin = new Intent(this, PlacesMapActivity.class);
        iin.putExtra("idCity", getIntent().getIntExtra("idCity", 0));
        // Falls back to place id 1 when the detail list is null, empty or starts with a null
        // entry.
        if(! (placesInDetail == null) && ! placesInDetail.isEmpty() && ! (placesInDetail.get(0) == null))
            iin.putExtra("currentPlace", placesInDetail.get(0).getIdPlaces());
        else
            iin.putExtra("currentPlace", 1);
        iin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iin);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.exit_to_top);
    }

    /**
     * When a place in the details view is closed and the view returns to the list.
     * @param view current view
     */
    public void closePlacesInDetail(View view)
    {
        // The list is rotated to the place the detail shows, which the label counts, and its
        // cards are dropped, as the carousel keeps its top card across data changes.
        while (places.get(0).getIdPlaces() != placesInDetail.get(0).getIdPlaces()) places.add(places.remove(0));
        // Removing the laid-out children forces the list carousel to inflate fresh cards for the
        // rotated head.
        carousel.removeAllViewsInLayout();
        cardViewPlacesAdapter.notifyDataSetChanged();
        // The list is made visible and raised before its enter animation, while the detail
        // animates out and is then hidden.
        findViewById(R.id.carousel).setVisibility(View.VISIBLE);
        findViewById(R.id.carousel).bringToFront();
        findViewById(R.id.carouselDetail).startAnimation(AnimationUtils.loadAnimation(CitiesInfoActivity.this, R.anim.disappear_scaley_from_bottom));
        findViewById(R.id.carousel).startAnimation(AnimationUtils.loadAnimation(CitiesInfoActivity.this, R.anim.enter_from_bottom));
        findViewById(R.id.carouselDetail).setVisibility(View.GONE);
        findViewById(R.id.pageCountText).bringToFront();
        Animation a = AnimationUtils.loadAnimation(CitiesInfoActivity.this, R.anim.appear_scalexy_from_center);
        // When the label pop-in ends, the download button is raised again, since the views brought
        // to front above can cover it.
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.download).bringToFront();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Same 500 ms delay and 250 ms pop-in as when the detail view opens.
        a.setStartOffset(500);
        a.setDuration(250);
        findViewById(R.id.pageCountText).startAnimation(a);
        // Raised after the list so the start-route controls stay above it.
        findViewById(R.id.iniciaLabel).bringToFront();
        findViewById(R.id.startRoute).bringToFront();
        findViewById(R.id.rutaLabel).bringToFront();
    }

    /**
     * Back arrow clicked.
     * @param view current view
     */
    public void goBack(View view)
    {
        // Routed through onBackPressed so the back arrow uses the same exit animation as the
        // system back key.
        onBackPressed();
    }

    /**
     * Goes back with a custom exit animation.
     */
    @Override
    public void onBackPressed()
    {
        // The transition is set after super, so it applies to the finish started there.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    /**
     * Start download (or cancel if already downloading). If the city was already downloaded,
     * its downloaded files are removed instead.
     * @param view current view
     */
    public void download(View view)
    {
        // A task that is pending or running is cancelled; a finished one, or none, leads to a new
        // download or a removal.
        if(downloadTask != null && (downloadTask.getStatus() == AsyncTask.Status.RUNNING || downloadTask.getStatus() == AsyncTask.Status.PENDING)) //if it is still transferring data, cancel it
        {
            // cancel(false) does not interrupt the thread: the loop in doInBackground sees
            // isCancelled before the next URL, so a file already being copied finishes.
            // onCancelled then runs instead of onPostExecute, so the city is not marked as
            // downloaded.
            downloadTask.cancel(false);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // The cancel indicator stays visible until onCancelled hides it.
            findViewById(R.id.progressBar_cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.line).setVisibility(View.INVISIBLE);
        }
        else //not downloading, execute the download
        {
            // Collected even for a removal, since the same URLs are the keys of the stored files
            // to delete.
            List<URL> urls = new ArrayList<>();
            DataSource datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
            // Any other exception stops URL collection; the URLs gathered so far are still used
            // below.
            try
            {
                // The places are read again from the database, so the rotated in-memory lists do
                // not affect the URL order.
                int idCity = getIntent().getIntExtra("idCity", 0);
                List<Place> places = datasource.selectPlacesByCity(idCity);
                List<Multimedia> multimediaList = new ArrayList<>();
                for(Place place : places)
                {
                    // Replaced for each place; only the current place's entries are walked.
                    multimediaList = datasource.selectMultimediaByPlace(place.getIdPlaces());
                    //multimedia of type 3 and entries without URL are not downloaded
                    for(Multimedia m : multimediaList)
                    {
                        if(! (m.getMultimediaType() == 3) && ! (m.getMultimediaURL() == null))
                        {
                            // A malformed URL is skipped alone; collection goes on.
                            try
                            {
                                urls.add(new URL(m.getMultimediaURL()));
                            } catch (MalformedURLException e)
                            {
                                Log.e("Downloader", e.toString());
                            }
                        }
                    }
                }
            } catch (Exception e)
            {
                Log.e("Downloader", e.toString());
            }

            //this is downloading either all the contents required for the entire application OR remove the files specific to the city
            ArrayList<String> downloadedIdCities;
            // Three cases follow: the list contains this city, so its files are removed; the list
            // is non-empty without it, so only the multimedia is downloaded; the list is empty, so
            // city and place images are added too.
            downloadedIdCities = getStringArrayPref(CitiesInfoActivity.this, "downloadedIdCities");
            if(! (downloadedIdCities.isEmpty()))
            {
                if (downloadedIdCities.contains(Integer.toString(getIntent().getIntExtra("idCity", 0))))
                {
                    for (URL url : urls)
                    {
                        // selectFile returns the stored local path for a URL, or null when that
                        // URL has no stored file, which is then skipped.
                        String location = datasource.selectFile(url.toString());
                        if (location != null)
                        {
                            File f = new File(location);
                            // The database row is removed even when the file is already gone, so a
                            // later download fetches it again.
                            if (f.exists())
                                f.delete();
                            datasource.deleteFile(url.toString());
                        }
                    }
                    // Appending "" makes the argument a String, so List.remove(Object) drops the
                    // id entry; an int would call remove(int) and remove by index instead.
                    downloadedIdCities.remove(getIntent().getIntExtra("idCity", 0) + "");
                    // Removing the last id stores null, so the next read returns an empty list and
                    // the next download adds the city and place images again.
                    setStringArrayPref(this, "downloadedIdCities", downloadedIdCities);
                    findViewById(R.id.download).setBackground(getResources().getDrawable(R.drawable.download));
                    // Returns without starting a task; the button shows the download icon again.
                    return;
                }
            }
            else
            {
                try
                {
                    //no city downloaded yet: put the city and place image urls at the front of the list, so they can be rendered offline
                    List<String> cityAndPlaceURLs = datasource.selectCitiesAndPlacesUrls();
                    for(String s : cityAndPlaceURLs)
                    {
                        // Each URL is inserted at index 0, so these come before the multimedia but
                        // in reverse order: a, b, c end up as c, b, a. A malformed one is skipped.
                        try
                        {
                            urls.add(0, new URL(s));
                        } catch (MalformedURLException e)
                        {
                            Log.e("Downloader", e.toString());
                        }
                    }
                } catch (Exception e)
                {
                    Log.e("Downloader", e.toString());
                }
            }

            ((ProgressBar) findViewById(R.id.progressBar)).setMax(urls.size());
            ((ProgressBar) findViewById(R.id.progressBar)).setProgress(0);
            // Stored so the next click can cancel it. AsyncTask.execute runs tasks on a single
            // background thread, one after another.
            downloadTask = new Downloader().execute(urls.toArray(new URL[urls.size()]));
        }
    }

    /**
     * Set the array of ID cities as string objects in SharedPreferences to control
     * which cities have been already downloaded, allowing to remove downloaded cities and also to
     * show/animate the download button correctly.
     * @param context current context
     * @param key key identifier
     * @param values list of String values
     */
    public static void setStringArrayPref(Context context, String key, ArrayList<String> values)
    {
        // These ids live in the default preferences, a different file from the one Downloader uses
        // for its file counter.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++)
        {
            // Values are stored as JSON strings: ids "3" and "7" become ["3","7"].
            a.put(values.get(i));
        }
        if(! (values.isEmpty()))
        {
            editor.putString(key, a.toString());
        }
        else
        {
            // A null value in SharedPreferences.Editor removes the key, so an empty list is stored
            // as no entry at all.
            editor.putString(key, null);
        }
        // commit writes before returning, so a following getStringArrayPref sees the new list.
        editor.commit();
    }

    /**
     * Retrieves stored array of ID cities already downloaded as string objects in SharedPreferences
     * to control which cities have been already downloaded, allowing to remove downloaded cities
     * and also to show/animate the download button correctly.
     * @param context current context
     * @param key key identifier
     * @return list of String values
     */
    public static ArrayList<String> getStringArrayPref(Context context, String key)
    {
        // Reads the same default preferences file that setStringArrayPref writes.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when the key was never written or was removed for an empty list; both give an empty
        // result.
        String json = prefs.getString(key, null);
        ArrayList<String> urls = new ArrayList<>();
        if(json != null)
        {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    // optString yields an empty string for null entries, so every array slot adds
                    // one string.
                    String url = a.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                // A value that is not a JSON array fails in the constructor before any element is
                // added, so the list comes back empty.
                e.printStackTrace();
            }
        }
        return urls;
    }


    /**
     * Downloader specific for the download button, when is not a removal action. 
     * UI updated here because his is the main way to communicate with UI thread.
     */
    class Downloader extends AsyncTask<URL, Integer, Map<String, Long>>
    {
        /**
         * Runs on a background thread; it names files from a persisted counter so names stay
         * unique across runs. With a stored counter of 1 and three new files, they become file_2,
         * file_3 and file_4, and 5 is saved at the end.
         */
        @Override protected Map<String, Long> doInBackground(URL... urls)
        {
            final Context context = CitiesInfoActivity.this;
            // The counter lives in a preferences file named after the package, separate from the
            // downloaded-city list.
            final SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

            long file_counter = sharedPref.getLong("file_counter", 1);
            String path = context.getFilesDir().toString();
            Map<String, Long> dls = new HashMap<String, Long>();
            // Index published before each URL, so the bar shows how many URLs were started,
            // skipped ones included.
            int counter = 0;
            DataSource datasource = DataSource.getInstance(context, Locale.getDefault().getLanguage());

            for(URL url : urls)
            {
                // Checked once per URL, so a cancel takes effect between files, not during one.
                if(isCancelled()) //cancel it at any URL interval in the loop
                {
                    break;
                }
                publishProgress(counter++);
                // A URL already recorded in the database, from this city or another, is not
                // fetched again.
                if(! (datasource.selectFile(url.toString()) == null)) //skip files that are already downloaded
                {
                    continue;
                }
                // Incremented before the try, so a failed download still uses up a file name.
                file_counter++;
                try
                {
                    // connect is used only to read the length; url.openStream below opens its own
                    // connection for the data.
                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    long lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    // Output stream to write file
                    String fileName = path + "/file_" + file_counter;
                    // Creating the stream truncates any file left with this name.
                    OutputStream output = new FileOutputStream(fileName);
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((count = input.read(data)) != -1)
                    {
                        total += count;
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                    // closing streams
                    output.close();
                    input.close();

                    // The result maps each fetched URL to its reported length, not to its saved
                    // size.
                    dls.put(url.toString(), lenghtOfFile);

                    //delete the entries in the DB for the previous version Of the FILE
                    if(! (datasource.selectFile(url.toString()) == null))
                        {
                            datasource.deleteFile(url.toString());
                        }
                    // This row is what later runs and the delete branch in download use to find
                    // the local file.
                    datasource.insertFile(url.toString(), fileName);
                    Log.d("Downloader", url.toString() + "    to    " + fileName);
                } catch (IOException ex)
                {
                    // A failed URL gets no database row, so the next download tries it again.
                    Log.e("Downloader", "Error downloading " + url.toString() + " to file_" + file_counter + " ::: " + ex.toString());
                }
            }

            // Saved once after the loop, including after a cancel; the extra increment keeps the
            // next run's first name beyond the last one used here.
            SharedPreferences.Editor editor = sharedPref.edit();
            file_counter++;
            editor.putLong("file_counter", file_counter).commit();
            return dls;
        }

        /**
         * Runs on the UI thread before the background work: shows the bar and switches the button
         * to the cancel icon.
         */
        @Override protected void onPreExecute()
        {
            super.onPreExecute();
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.download).setBackground(getResources().getDrawable(R.drawable.cancel));
        }

        /**
         * Runs on the UI thread for each publishProgress call with the URL index.
         */
        @Override protected void onProgressUpdate(Integer... progress)
        {
            ((ProgressBar) findViewById(R.id.progressBar)).setProgress(progress[0]);
        }

        /**
         * Called only when the task was not cancelled; the city is marked downloaded whatever
         * number of files failed.
         */
        @Override protected void onPostExecute(Map<String, Long> result)
        {
            Log.d("Downloader", "Downloaded " + result.size() + " files in total: " + result.toString());

            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // With the delete icon, the next click takes the removal branch in download.
            findViewById(R.id.download).setBackground(getResources().getDrawable(R.drawable.delete));

            final Context context = CitiesInfoActivity.this;
            ArrayList<String> downloadedIdCities;
            downloadedIdCities = getStringArrayPref(context, "downloadedIdCities");
            // download takes the removal branch whenever this id is already listed, so here it is
            // appended when absent at click time.
            downloadedIdCities.add(getIntent().getIntExtra("idCity", 0) + "");
            setStringArrayPref(context, "downloadedIdCities", downloadedIdCities);
        }

        /**
         * Called instead of onPostExecute after cancel; it restores the download icon and the line
         * that the cancel step hid.
         */
        @Override
        protected void onCancelled() {
            findViewById(R.id.download).setBackground(getResources().getDrawable(R.drawable.download));
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            findViewById(R.id.progressBar_cancel).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Custom adapter specific for the detailed card view of the places.
     */
    public class CardViewPlacesInDetailAdapter extends BaseAdapter
    {
        /**
         * The same list object as placesInDetail, so the activity's rotations show up after
         * notifyDataSetChanged.
         */
        public List<Place> places;
        public Context context;

        //constructor
        private CardViewPlacesInDetailAdapter(List<Place> places, Context context)
        {
            this.places = places;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return places.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the Place; no caller shown uses it.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Data is bound only when a view is inflated; a recycled convertView comes back with its
         * old text, which is why the listeners drop the carousel's views before showing it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            if(rowView == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.fragment_places_in_detail, parent, false);

                // The card's left, right and top margins are set here, since they depend on the
                // measured header height.
                FrameLayout.LayoutParams positionLayout = (FrameLayout.LayoutParams) rowView.findViewById(R.id.carouselLayout).getLayoutParams();
                // 20 dp in pixels for this screen: at a density of 3.0 that is 60 px.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()); //20 dp
                // Detail cards start halfway down the header picture: a 633 px header gives a 316
                // px top margin.
                positionLayout.setMargins(margin, cityPicHeight / 2, margin, 0);
                rowView.findViewById(R.id.carouselLayout).setLayoutParams(positionLayout);

                ((TextView) rowView.findViewById(R.id.titleText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
                ((TextView) rowView.findViewById(R.id.addressText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_REGULAR));
                ((Button) rowView.findViewById(R.id.verMapaButton)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_REGULAR));
                ((TextView) rowView.findViewById(R.id.hoursLabel)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
                ((TextView) rowView.findViewById(R.id.hoursText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_REGULAR));
                ((TextView) rowView.findViewById(R.id.hoursText)).setPaintFlags(((TextView) rowView.findViewById(R.id.hoursText)).getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG); //underline
                ((TextView) rowView.findViewById(R.id.durationLabel)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
                ((TextView) rowView.findViewById(R.id.durationText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
                ((TextView) rowView.findViewById(R.id.costLabel)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
                ((TextView) rowView.findViewById(R.id.costText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
                ((TextView) rowView.findViewById(R.id.unidadLabel)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
                ((TextView) rowView.findViewById(R.id.currencyLabel)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
                ((TextView) rowView.findViewById(R.id.descriptionText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_REGULAR));

                // This holder gets no cardImage; the detail card loads no image.
                viewHolderCardViewPlaces = new ViewHolderCardViewPlaces();
                ((TextView) rowView.findViewById(R.id.titleText)).setText(places.get(position).getName().toUpperCase());
                ((TextView) rowView.findViewById(R.id.addressText)).setText(places.get(position).getAddress());
                // Hours are comma-separated fields, Monday first, so Sunday is the seventh field.
                final String hours = places.get(position).getHours();
                // Calendar counts Sunday as 1 to Saturday as 7, so Monday 2 maps to field 0 and
                // Sunday 1 to field 6.
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK); //Sunday is 1
                String h = "";
                // Null hours throw on split and too few fields throw on the index; both show the
                // n_a text.
                try
                {
                    switch(day)
                    {
                        case 1: //Sunday
                            // The -1 limit keeps a trailing empty field, so an empty last
                            // field shows closed.
                            h = hours.split(",", -1)[6];
                            // Example: "9-18,9-18,9-18,9-18,9-18,10-14," on a Sunday gives the
                            // empty seventh field, shown as closed.
                            break;
                        case 2: //Monday
                            h = hours.split(",", -1)[0];
                            break;
                        case 3: //Tuesday
                            h = hours.split(",", -1)[1];
                            break;
                        case 4: //Wednesday
                            h = hours.split(",", -1)[2];
                            break;
                        case 5: //Thursday
                            h = hours.split(",", -1)[3];
                            break;
                        case 6: //Friday
                            h = hours.split(",", -1)[4];
                            break;
                        case 7: //Saturday
                            h = hours.split(",", -1)[5];
                            break;
                    }
                    // An empty field means closed that day.
                    if(h.equals(""))
                    {
                        h = getResources().getString(R.string.closed);
                    }
                } catch (Exception e)
                {
                    h = getResources().getString(R.string.n_a);
                }
                // Whatever the case, the text is prefixed with the localized "today" label.
                h = getResources().getString(R.string.today) + ": " + h;
                ((TextView) rowView.findViewById(R.id.hoursText)).setText(h);
                // A tap on the hours shows the whole week in a toast, one day per line.
                rowView.findViewById(R.id.hoursText).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String weekHours = "";
                        // Fields beyond the seventh match no case, leave h empty and add the
                        // closed text. Null hours make one pass, whose split throws: n_a.
                        for(int i = 0; i < (hours == null ? 1 : hours.split(",").length); i++)
                        {
                            String h = "";
                            try
                            {
                                // Field index selects the day name; only Sunday's line ends
                                // without a newline, as it is the last.
                                switch(i)
                                {
                                    case 0: //MONDAY
                                        h = getResources().getString(R.string.monday) + ": " + hours.split(",")[i] + " hrs. \n";
                                        break;
                                    case 1: //TUESDAY
                                        h = getResources().getString(R.string.tuesday) + ": " + hours.split(",")[i] + " hrs. \n";
                                        break;
                                    case 2: //WEDNESDAY
                                        h = getResources().getString(R.string.wednesday) + ": " + hours.split(",")[i] + " hrs. \n";
                                        break;
                                    case 3: //THURSDAY
                                        h = getResources().getString(R.string.thursday) + ": " + hours.split(",")[i] + " hrs. \n";
                                        break;
                                    case 4: //FRIDAY
                                        h = getResources().getString(R.string.friday) + ": " + hours.split(",")[i] + " hrs. \n";
                                        break;
                                    case 5: //SATURDAY
                                        h = getResources().getString(R.string.saturday) + ": " + hours.split(",")[i] + " hrs. \n";
                                        break;
                                    case 6: //SUNDAY
                                        h = getResources().getString(R.string.sunday) + ": " + hours.split(",")[i] + " hrs. ";
                                        break;
                                }
                            } catch (Exception e)
                            {
                                h = getResources().getString(R.string.n_a);
                            }
                            if(h.equals(""))
                            {
                                h = getResources().getString(R.string.closed);
                            }
                            weekHours += h;
                        }
                        // LENGTH_LONG keeps the seven-line toast up longer.
                        Toast t = Toast.makeText(CitiesInfoActivity.this, weekHours, Toast.LENGTH_LONG);
                        ((TextView)((ViewGroup)t.getView()).getChildAt(0)).setTextSize(11);
                        t.show();
                    }
                });
                // Zero or negative durations show the n_a text; otherwise the raw number is shown.
                String duration = getResources().getString(R.string.n_a);
                if(places.get(position).getDuration() > 0)
                {
                    duration = "" + places.get(position).getDuration();
                }
                ((TextView) rowView.findViewById(R.id.durationText)).setText(duration);
                // Zero or negative cost shows the free text; 12.75 becomes "$12.8" with half-even
                // rounding to one digit.
                String cost = getResources().getString(R.string.free);
                if (places.get(position).getCost() > 0)
                {
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(1);
                    cost = "$" + df.format(places.get(position).getCost());
                }
                ((TextView) rowView.findViewById(R.id.costText)).setText(cost);
                ((TextView) rowView.findViewById(R.id.descriptionText)).setText(places.get(position).getDescription());

                // Stored so the recycled branch can get the holder back from the view.
                rowView.setTag(viewHolderCardViewPlaces);
            }
            else
            {
                // The holder is restored, but no fields are rebound for the new position.
                viewHolderCardViewPlaces = (ViewHolderCardViewPlaces) convertView.getTag();
            }
            //we dont load images on the detail view

            return rowView;
        }
    }


    /**
     * Custom adapter specific for the list of cards in the "CARD VIEW" view.
     */
    public class CardViewPlacesAdapter extends BaseAdapter
    {
        /**
         * The same list object as the activity's places, so rotations show up after
         * notifyDataSetChanged.
         */
        public List<Place> places;
        public Context context;

        //constructor
        private CardViewPlacesAdapter(List<Place> places, Context context)
        {
            this.places = places;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return places.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position, not the Place, as the detail adapter does.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Text is bound only on inflation; the card image is set on every call, recycled or not.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            if(rowView == null)
            {
                LayoutInflater inflater = getLayoutInflater();
                rowView = inflater.inflate(R.layout.fragment_places, parent, false);

                //measure the screen and manipulate layout params
                Display d = getWindowManager().getDefaultDisplay();
                Point p = new Point();
                d.getSize(p);
                // The card image takes 15% of the display height: 1920 px gives 288 px.
                rowView.findViewById(R.id.cardImageLayout).getLayoutParams().height = (int) (p.y * 0.15);
                rowView.findViewById(R.id.cardImageLayout).requestLayout();
                FrameLayout.LayoutParams positionLayout = (FrameLayout.LayoutParams) rowView.findViewById(R.id.carouselLayout).getLayoutParams();
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()); //20 dp
                // Cards start at cardTopOffset, raised by a fifth of the 20 dp margin: with a 60
                // px margin, 12 px higher.
                positionLayout.setMargins(margin, cardTopOffset - margin / 5, margin, 0);
                rowView.findViewById(R.id.carouselLayout).setLayoutParams(positionLayout);

                //fonts
                ((TextView) rowView.findViewById(R.id.titleText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
                ((TextView) rowView.findViewById(R.id.durationText)).setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
                TextView infoText = (TextView) rowView.findViewById(R.id.infoText);
                infoText.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_REGULAR));

                viewHolderCardViewPlaces = new ViewHolderCardViewPlaces();
                // Kept in the holder so the image can be set after the inflate-or-reuse branch.
                viewHolderCardViewPlaces.cardImage = (ImageView) rowView.findViewById(R.id.cardImage);
                ((TextView) rowView.findViewById(R.id.titleText)).setText(places.get(position).getName().toUpperCase());
                ((TextView) rowView.findViewById(R.id.durationText)).setText(places.get(position).getDuration() + " min.");
                infoText.setText(places.get(position).getDescription());

                // Stored so a recycled view returns the holder with its cardImage.
                rowView.setTag(viewHolderCardViewPlaces);
            }
            else
            {
                viewHolderCardViewPlaces = (ViewHolderCardViewPlaces) convertView.getTag();
            }
            // Uses the holder set in either branch just above, so it points at this row's image
            // view.
            SplashActivity.urlIntoImageView(CitiesInfoActivity.this, places.get(position).getImagelinkspace(), viewHolderCardViewPlaces.cardImage);

            return rowView;
        }
    }

    /**
     * View HOLDER class used to avoid re-instantiating the views when scrolling in the list and
     * keep them in memory for a while (while object exists).
     */
    public static class ViewHolderCardViewPlaces
    {
        /**
         * Filled only by CardViewPlacesAdapter; holders from the detail adapter leave it null.
         */
        public ImageView cardImage;
    }
}
