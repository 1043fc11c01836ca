/*
 * Shows the current city and, when a place comes into range, that place's details, from which the
 * user can start its content. onCreate applies fonts, writes the city name and loads the city
 * image into a background ImageSwitcher through a Picasso target. showPlace and hidePlace override
 * the base screen's hooks and work as a pair. showPlace stamps timeMarker, sets currentPlaceD,
 * animates in the info panel and Start button, and swaps to the place image. hidePlace turns that
 * span into a stored Visit, clears both fields and restores the city view.
 */
package mx.eldanix.cityguide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Place;
import mx.eldanix.cityguide.db.Visit;
import mx.eldanix.cityguide.various.RadarScreen;
import mx.eldanix.cityguide.various.TypeFacesContainer;

public class StartRouteActivity extends RadarScreen {

    /**
     * Wall-clock milliseconds at which the shown place appeared; 0 while no place is shown.
     */
    long timeMarker  = 0;
    long timeCounter;
    /**
     * Place currently on screen; while it is non-null a visit is open and the next hidePlace
     * records it.
     */
    Place currentPlaceD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_route);
        TextView tv = (TextView) findViewById(R.id.cityName);
        // Each label gets its face from the shared container: the city name bold, field labels and
        // values semi-bold, the welcome line extra bold, and the Start button its own face.
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        tv = (TextView) findViewById(R.id.durationLabel);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        tv = (TextView) findViewById(R.id.costLabel);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        tv = (TextView) findViewById(R.id.durationText);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        tv = (TextView) findViewById(R.id.costText);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        tv = (TextView) findViewById(R.id.unidadLabel);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        tv = (TextView) findViewById(R.id.currencyLabel);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));
        tv = (TextView) findViewById(R.id.welcomeLabel);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_EXTRA_BOLD));
        tv = (TextView) findViewById(R.id.recommendationLabel);
        tv.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.PROXIMA_NOVA_SEMI_BOLD));

        Button b = (Button) findViewById(R.id.start);
        b.setTypeface(TypeFacesContainer.getInstance(getBaseContext()).getTypeFace(TypeFacesContainer.MUSEO_SANZ_900));
        ((TextView) findViewById(R.id.cityName)).setText(currentCity.getName());

        ImageSwitcher bg = (ImageSwitcher) findViewById(R.id.backgroundImage);
        TargetImageSwitcher target = new TargetImageSwitcher(this, bg);
        // The factory must be set before any image is, since the switcher builds its child views
        // from it; FIT_XY stretches the bitmap to fill, without keeping its proportions.
        bg.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView myView = new ImageView(getApplicationContext());
                myView.setScaleType(ImageView.ScaleType.FIT_XY);
                myView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return myView;
            }
        });
        // The target's onBitmapLoaded is what puts the loaded bitmap into the switcher.
        SplashActivity.urlIntoImageView(this, currentCity.getImagefull(), target);
    }

    /**
     * Click handler for the Start button. The base screen reports -1 when no place is current,
     * which shows a toast and falls back to the no-place state. Otherwise the place's city id is
     * read from the local database for the device language, and both ids go to ContentActivity.
     */
    public void startRoute(View view) {
        int idPlaces = getCurrentIdPlace();
        if (idPlaces == -1){
            Toast.makeText(this, "Place is not longer close", Toast.LENGTH_SHORT).show();
            // Tells the base screen, as the system, that no place is in range.
            placeInRange(null, BY_SYS);
        } else {
            int idCity = DataSource.getInstance(this, Locale.getDefault().getLanguage()).selectPlace(idPlaces).getIdCity();

            Intent startContentActivity = new Intent(this, ContentActivity.class);
            startContentActivity.putExtra("idPlace", idPlaces);
            startContentActivity.putExtra("idCity", idCity);
            startContentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startContentActivity);
            // Called right after startActivity so the new screen slides in from the right.
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
        }
    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so the closing screen slides
        // out downward instead of using the default transition.
        overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
    }

    public void goHome(View view) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes any screens above an existing HomeActivity in the task rather than
        // stacking a new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void showPlace(Place place) {
        timeMarker = Calendar.getInstance().getTimeInMillis();
        currentPlaceD = place;
        Log.d("Metrics", "MArker Time " + timeMarker + " for place " + place.getName());
        String durString = getResources().getString(R.string.n_a);
        // A duration of 0 or less shows the n_a string; otherwise the number is shown as is, so 45
        // becomes "45".
        if (place.getDuration() > 0){
            durString = place.getDuration() + "" ;
        }
        ((TextView) findViewById(R.id.durationText)).setText(durString);
        String costString = getResources().getString(R.string.free);
        // A cost of 0 or less shows the free string. Otherwise at most one decimal is kept, so
        // under an English locale 12.34 shows as "$12.3" and 150.0 as "$150".
        if (place.getCost() > 0){
            DecimalFormat df=new DecimalFormat();
            df.setMaximumFractionDigits(1);
            costString = "$" + df.format(place.getCost());
        }
        ((TextView) findViewById(R.id.costText)).setText(costString);
        ((TextView) findViewById(R.id.cityName)).setText(place.getName());
        findViewById(R.id.icon).setVisibility(View.INVISIBLE);
        findViewById(R.id.headPhones).setVisibility(View.VISIBLE);
        findViewById(R.id.infoLayout).setVisibility(View.VISIBLE);
        // Durations are forced to 800 ms, whatever the animation resources set.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.enter_from_top);
        anim.setDuration(800);
        findViewById(R.id.infoLayout).startAnimation(anim);
        findViewById(R.id.start).setVisibility(View.VISIBLE);
        anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        anim.setDuration(800);
        findViewById(R.id.start).startAnimation(anim);
        // A fresh target replaces the one in the switcher's tag, then the place image is loaded
        // over the city background.
        TargetImageSwitcher target = new TargetImageSwitcher(this, (ImageSwitcher) findViewById(R.id.backgroundImage));
        SplashActivity.urlIntoImageView(getBaseContext(), place.getImagefull(), target);
    }

    @Override
    protected void hidePlace() {
        // Only a place opened by showPlace yields a visit. Elapsed time is stored as whole seconds
        // by integer division, so 95,400 ms becomes "95", along with the day as dd-MM-yyyy, the
        // device language and the device id.
        if (currentPlaceD!=  null){
            DataSource.getInstance(this, Locale.getDefault().getLanguage()).insert(
                    new Visit(currentPlaceD.getIdPlaces(),
                            String.valueOf((Calendar.getInstance().getTimeInMillis() - timeMarker)/1000),
                            DateFormat.format("dd-MM-yyyy", new Date().getTime()).toString(),
                            java.util.Locale.getDefault().getLanguage(),
                            ContentActivity.genUniqueDeviceId(this)));
            Log.d("Metrics", "Recorder Time " + (Calendar.getInstance().getTimeInMillis() - timeMarker)/1000 + " for place " + currentPlaceD.getName() + "   [   " + String.valueOf((Calendar.getInstance().getTimeInMillis() - timeMarker)/1000) + "   ]   " );


        }
        // Resetting both fields means a second hidePlace with no showPlace between records
        // nothing.
        timeMarker = 0;
        currentPlaceD = null;
        findViewById(R.id.headPhones).setVisibility(View.INVISIBLE);
        findViewById(R.id.icon).setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.exit_to_top);
        anim.setDuration(800);
        findViewById(R.id.infoLayout).startAnimation(anim);
        findViewById(R.id.infoLayout).setVisibility(View.INVISIBLE);
        anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        anim.setDuration(800);
        findViewById(R.id.start).startAnimation(anim);
        findViewById(R.id.start).setVisibility(View.INVISIBLE);
        // The city comes from the launching intent's "idCity" extra, 0 if absent; if no city
        // matches, the place name and image stay on screen.
        City city = DataSource.getInstance(this, Locale.getDefault().getLanguage()).selectCity(getIntent().getIntExtra("idCity", 0));
        if (city!=null) {
            ((TextView) findViewById(R.id.cityName)).setText(city.getName());
            TargetImageSwitcher target = new TargetImageSwitcher(this, (ImageSwitcher) findViewById(R.id.backgroundImage));
            SplashActivity.urlIntoImageView(this, city.getImagefull(), target);
        }
    }

    /**
     * Picasso target bound to one ImageSwitcher. Failure and the preparing stage do nothing, so
     * the previous image stays.
     */
    private class TargetImageSwitcher implements com.squareup.picasso.Target {
        private ImageSwitcher mImageSwitcher;
        private Context mContext;

        public TargetImageSwitcher(Context context , ImageSwitcher imageSwitcher){

            mImageSwitcher = imageSwitcher;
            mContext = context;
            // The switcher's tag holds the latest target, as Picasso keeps targets only weakly.
            mImageSwitcher.setTag(this);
        }
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            mImageSwitcher.setImageDrawable(new BitmapDrawable(mContext.getResources(),bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    }
}
