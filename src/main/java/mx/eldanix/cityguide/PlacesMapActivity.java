/*
 * Shows one city's places as swipeable pages over a map and keeps a single marker on the place of
 * the current page. onCreate loads the city named by the "idCity" extra, puts its places in the
 * static PlaceholderFragmentE.places list and builds one page per index, and each page reads its
 * place back from that shared list. When the map arrives, onMapReady sets the first marker and
 * registers the page listener that moves the marker and camera from then on. Tapping the map or
 * calling directions switches to a map mode with gestures on and a fixed, expanded app bar, and
 * backToList switches back. centerCam, backToList and directions use mMap and marker, which are
 * only set once onMapReady has run.
 */
package mx.eldanix.cityguide;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Place;
import mx.eldanix.cityguide.various.PagerAdapter;
import mx.eldanix.cityguide.various.TypeFacesContainer;

public class PlacesMapActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Set only in onMapReady and null until the map is delivered asynchronously.
     */
    private GoogleMap mMap;
    private ViewPager viewPager;
    /**
     * The one marker on the map. Each page change removes it and replaces it with a marker for the
     * new place.
     */
    private Marker marker;
    /**
     * The app bar's behavior from before the first switch to map mode, which backToList puts back.
     * It stays null until that first switch.
     */
    private CoordinatorLayout.Behavior parallaxBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        viewPager = (ViewPager) findViewById(R.id.placesViewPager);

        //fonts
        ((TextView) findViewById(R.id.cityName)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        ((TextView) findViewById(R.id.placesToVisitLabel)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        ((TextView) findViewById(R.id.backToViewTextView)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_REGULAR));
        ((TextView) findViewById(R.id.subtitleTextView)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        ((TextView) findViewById(R.id.directionsLabel)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        ((TextView) findViewById(R.id.shareLabel)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        ((TextView) findViewById(R.id.infoLabel)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        ((TextView) findViewById(R.id.startLabel)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        ((TextView) findViewById(R.id.infoText)).setTypeface(
                TypeFacesContainer.getInstance(getBaseContext())
                        .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
        //get selected city from db
        DataSource datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        // getIntExtra falls back to 0 when the extra is absent.
        City city = datasource.selectCity(getIntent().getIntExtra("idCity", 0));
        // This list must be filled before any page fragment builds its view, because each fragment
        // reads its place from it by index.
        PlaceholderFragmentE.places = datasource.selectPlacesByCity(city.getIdCity());

        ((TextView) findViewById(R.id.cityName)).setText(city.getName().toUpperCase());

        PagerAdapter adapter = new PagerAdapter(
                getSupportFragmentManager());
        // One page per place, each given its own index. With 3 places the pages are 0, 1 and 2,
        // matching the list positions.
        for (int i = 0; i < PlaceholderFragmentE.places.size(); i++) {
            adapter.addFragment(PlaceholderFragmentE.newInstance(i));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Moves back one page with animation and does nothing on page 0.
     */
    public void showPrevious(View r) {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    /**
     * Moves forward one page and stops at the last index, count - 1. With 4 pages, nothing happens
     * while on page 3.
     */
    public void showNext(View r) {
        if (viewPager.getCurrentItem() < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * The listener is registered here rather than in onCreate because it needs mMap. Page changes
     * made before this point place no marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Removing the old marker first keeps only one marker on the map.
                if (marker != null) marker.remove();
                // Reads the current item, which equals position once the page is selected.
                Place place = PlaceholderFragmentE.places.get(viewPager.getCurrentItem());
                LatLng loc = new LatLng(place.getLatitude(), place.getLongitude());
                marker = mMap.addMarker(new MarkerOptions().position(loc)
                        .title(place.getName()));
                // false asks centerCam for the offset centering, which leaves room for the
                // collapsed toolbar.
                centerCam(false);

                // The previous button is hidden on the first page and the next button on the last.
                // With a single page, both are hidden.
                if (viewPager.getCurrentItem() == 0)
                    findViewById(R.id.previousButton).setVisibility(View.GONE);
                else
                    findViewById(R.id.previousButton).setVisibility(View.VISIBLE);
                if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1)
                    findViewById(R.id.nextButton).setVisibility(View.GONE);
                else
                    findViewById(R.id.nextButton).setVisibility(View.VISIBLE);
            }
        });
        // List mode starts with the map locked. Map mode turns gestures on and backToList turns
        // them off again.
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        // The initial marker comes from place 0, so at least one place must exist here.
        Place place = PlaceholderFragmentE.places.get(0);
        LatLng loc = new LatLng(place.getLatitude(), place.getLongitude());
        marker = mMap.addMarker(new MarkerOptions().position(loc)
                .title(place.getName()));
        // Jumps straight to zoom 16 without animation. Later moves animate through centerCam.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 16));

        // onPageSelected does not fire for the page shown at start, so the button visibility is
        // set here once for the current page.
        if (viewPager.getCurrentItem() == 0)
            findViewById(R.id.previousButton).setVisibility(View.GONE);
        else
            findViewById(R.id.previousButton).setVisibility(View.VISIBLE);
        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1)
            findViewById(R.id.nextButton).setVisibility(View.GONE);
        else
            findViewById(R.id.nextButton).setVisibility(View.VISIBLE);

        // A tap anywhere on the map enters map mode. directions does the same switch from a
        // button.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                ((AppBarLayout) findViewById(R.id.appBarLayout)).setExpanded(true, true);
                // The behavior from before the first switch is saved so backToList can restore
                // it. The replacement refuses drags, so the expanded app bar stays put while the
                // map is panned.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.appBarLayout).getLayoutParams();
                //Track the original behavior, not the drag-blocking one of an earlier switch
                if (parallaxBehavior == null) parallaxBehavior = params.getBehavior();
                //Disable Dragging
                AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
                // A drag callback that always refuses keeps the user from collapsing the app bar
                // by dragging it.
                behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                params.setBehavior(behavior);
                findViewById(R.id.placesToVisitLabel).setVisibility(View.INVISIBLE);
                findViewById(R.id.backToViewTextView).setVisibility(View.VISIBLE);
                // Gestures are turned on before centering so the user can pan right away.
                mMap.getUiSettings().setAllGesturesEnabled(true);
                // true centers the marker exactly, because the app bar is expanded in this mode.
                centerCam(true);

                findViewById(R.id.subtitleTextView).setVisibility(View.VISIBLE);
                findViewById(R.id.subtitleTextView).startAnimation(
                        AnimationUtils.loadAnimation(getBaseContext(), R.anim.enter_from_top));

                // The back label becomes clickable only in map mode, and backToList turns this off
                // again.
                findViewById(R.id.backToViewTextView).setClickable(true);
            }
        });
        //center camera again after a short delay
        Handler h = new Handler();
        // Centers again 500 ms later. centerCam reads the projection and view heights at the time
        // it runs.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                centerCam(false);
            }
        }, 500);
    }

    /**
     * Hands the same city id on to the route screen, with 0 if this activity had none.
     */
    public void start(View r) {
        Intent i = new Intent(this, StartRouteActivity.class);
        i.putExtra("idCity", getIntent().getIntExtra("idCity", 0));
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
    }

    public void goBack(View r) {
        this.onBackPressed();
    }

    public void goHome(View r) {
        Intent i = new Intent(this, HomeActivity.class);
        // CLEAR_TOP finishes any activities above an existing HomeActivity in the task instead of
        // stacking a new copy on top.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing animation replaces the default one.
        overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
    }

    /**
     * Undoes map mode by restoring the saved app bar behavior, hiding the back label, locking the
     * map, collapsing the app bar and recentering with the toolbar offset.
     */
    public void backToList(View v) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.appBarLayout).getLayoutParams();
        params.setBehavior(parallaxBehavior);
        findViewById(R.id.placesToVisitLabel).setVisibility(View.VISIBLE);
        findViewById(R.id.backToViewTextView).setVisibility(View.INVISIBLE);
        findViewById(R.id.backToViewTextView).setClickable(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);

        ((AppBarLayout) findViewById(R.id.appBarLayout)).setExpanded(false, true);
        findViewById(R.id.subtitleTextView).startAnimation(
                AnimationUtils.loadAnimation(getBaseContext(), R.anim.exit_to_top));

        // Set to GONE right after the exit animation starts, and the animation still plays on the
        // view.
        findViewById(R.id.subtitleTextView).setVisibility(View.GONE);

        centerCam(false);
    }

    /**
     * With beginning true, the camera animates to the marker itself. Otherwise it converts the
     * marker to screen pixels, picks a point half the map height above it and then moves back down
     * by a third of the toolbar's minimum height, and centers the camera on that point, so the
     * marker ends up low on the screen. For example, with a map 1200 px tall and a toolbar minimum
     * of 300 px, the target is markerY - 600 + 100 = markerY - 500, so the marker shows 500 px
     * below the center. The offset is measured at the current zoom, and both cases then zoom to
     * 16.
     */
    private void centerCam(boolean beginning) {
        if (beginning) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
        } else {
            Projection projection = mMap.getProjection();
            LatLng markerPosition = marker.getPosition();
            Point markerPoint = projection.toScreenLocation(markerPosition);
            Point targetPoint = new Point(markerPoint.x, markerPoint.y -
                    findViewById(R.id.map).getHeight() / 2
                    + findViewById(R.id.collapsingToolbar).getMinimumHeight() / 3);
            LatLng targetPosition = projection.fromScreenLocation(targetPoint);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(targetPosition, 16));
        }
    }

    /**
     * Reloads the city from the "idCity" extra and offers a plain-text share through a chooser. It
     * does nothing if the city is not found, and it logs any exception.
     */
    public void share(View r) {
        DataSource datasource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        City city = datasource.selectCity(getIntent().getIntExtra("idCity", 0));
        if (city != null) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "CityGuide");
                String sAux = "\n" + getResources().getString(R.string.sharing_message) + "\n\n";
                // The shared link ends with the city's id.
                sAux = sAux + "http://app.tourapp.example:8082/tourapp/operation/viewercity/" + city.getIdCity() + "\n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_one)));
            } catch (Exception e) {
                Log.e("CityMapActivity", e.toString());
            }
        }
    }

    /**
     * Runs the same switch to map mode as a tap on the map. Here the back label is made clickable
     * before gestures are turned on.
     */
    public void directions(View r) {
        ((AppBarLayout) findViewById(R.id.appBarLayout)).setExpanded(true, true);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.appBarLayout).getLayoutParams();
        //Track the original behavior, not the drag-blocking one of an earlier switch
        if (parallaxBehavior == null) parallaxBehavior = params.getBehavior();
        //Disable Dragging
        AppBarLayout.Behavior behavior = new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                return false;
            }
        });
        params.setBehavior(behavior);
        findViewById(R.id.placesToVisitLabel).setVisibility(View.INVISIBLE);
        findViewById(R.id.backToViewTextView).setVisibility(View.VISIBLE);
        findViewById(R.id.backToViewTextView).setClickable(true);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        centerCam(true);

        findViewById(R.id.subtitleTextView).setVisibility(View.VISIBLE);
        findViewById(R.id.subtitleTextView).startAnimation(
                AnimationUtils.loadAnimation(getBaseContext(), R.anim.enter_from_top));
    }

    /**
     * Shows the info text of the current page's place with a scale-in animation and marks the info
     * button as selected. It does nothing if the places list or the place is null.
     */
    public void showInfo(View r) {
        if (PlaceholderFragmentE.places != null) {
            Place place = PlaceholderFragmentE.places.get(viewPager.getCurrentItem());
            if (place != null) {
                TextView text = (TextView) findViewById(R.id.infoText);
                text.setClickable(true);
                text.setText(place.getInfo());
                text.setVisibility(View.VISIBLE);
                text.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.appear_scaley_from_bottom));
                // Selected state. hideInfo resets the background and sets the label back to white.
                findViewById(R.id.infoButton).setBackground(getResources().getDrawable(R.drawable.info_selected));
                ((TextView) findViewById(R.id.infoLabel)).setTextColor(getResources().getColor(R.color.greenCityGuide));
            }
        }
    }

    /**
     * Hides the info text whether or not it was showing, and resets the info button and its label
     * to their unselected look.
     */
    public void hideInfo(View r) {
        TextView text = (TextView) findViewById(R.id.infoText);
        text.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.disappear_scaley_from_top));
        text.setVisibility(View.GONE);
        text.setClickable(false);
        findViewById(R.id.infoButton).setBackground(getResources().getDrawable(R.drawable.info));
        ((TextView) findViewById(R.id.infoLabel)).setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * One page of the pager, showing the image and upper-cased name of the place at its index in
     * the shared places list.
     */
    public static class PlaceholderFragmentE extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Static and shared by every page. The activity fills it in onCreate before any page is
         * built.
         */
        public static List<Place> places;

        /**
         * Stores the index in the arguments bundle, which the fragment framework keeps when it
         * recreates the fragment.
         */
        public static PlaceholderFragmentE newInstance(int sectionNumber) {
            PlaceholderFragmentE fragment = new PlaceholderFragmentE();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_places_in_map, container, false);
            // The index given to newInstance, used as a position in places.
            int pos = getArguments().getInt(ARG_SECTION_NUMBER);
            Place place = places.get(pos);
            ImageView image = (ImageView) rootView.findViewById(R.id.image);
            // Uses a locally stored copy of the image if one exists and the URL otherwise. An
            // empty URL leaves the image unset.
            SplashActivity.urlIntoImageView(getContext(), place.getImagefull(), image);
            ((TextView) rootView.findViewById(R.id.titleText)).setTypeface(
                    TypeFacesContainer.getInstance(getContext())
                            .getTypeFace(TypeFacesContainer.PROXIMA_NOVA_BOLD));
            ((TextView) rootView.findViewById(R.id.titleText)).setText(place.getName().toUpperCase());
            //draw title above the image
            rootView.findViewById(R.id.titleText).bringToFront();
            return rootView;
        }
    }
}
