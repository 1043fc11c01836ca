/*
 * Opens the places map for city 1 after a sync and keeps the GoogleMap handed to getMapAsync, so
 * markers, camera and UI settings can be read directly. The pager shows one place per page, and
 * after each page change the map holds exactly one marker, for that place. A touch on the map or
 * the directions label enters map mode, and the back-to-view text leaves it. The test tracks the
 * app bar's CoordinatorLayout behavior across these switches. The second test covers the info
 * panel, share, start route and the toolbar's home and back controls.
 */
package mx.eldanix.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The places map, one pager page per top-level place with a single marker on the selected
 * place, map mode, the info panel, share, start route and home.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesMapTest extends TestHost {
    /**
     * Set by open(); map stays null until the map-ready callback runs.
     */
    private PlacesMapActivity activity;
    private GoogleMap map;

    private void open() throws InterruptedException {
        sync();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlacesMapActivity.class).putExtra("idCity", 1);
        activity = Robolectric.buildActivity(PlacesMapActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // 700 ms lets the map callback arrive and the first page's marker be placed before the
        // tests read map.
        settle(700);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Checks for exactly one marker, at the given position and with the given title.
     */
    private void assertOneMarker(double lat, double lng, String title) {
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(lat, lng), markers.get(0).getPosition());
        assertEquals(title, markers.get(0).getTitle());
    }

    /**
     * Map mode enables scroll gestures, shows the back-to-view text and the subtitle, and hides
     * the places label. List mode reverses these, with the subtitle GONE rather than INVISIBLE.
     */
    private void assertMapMode(boolean on) {
        assertEquals(on, map.getUiSettings().isScrollGesturesEnabled());
        assertEquals(on ? View.VISIBLE : View.INVISIBLE, visibility(R.id.backToViewTextView));
        assertEquals(on ? View.INVISIBLE : View.VISIBLE, visibility(R.id.placesToVisitLabel));
        assertEquals(on ? View.VISIBLE : View.GONE, visibility(R.id.subtitleTextView));
    }

    @Test
    public void pagesMoveTheSingleMarkerAndMapClickOrDirectionsEnterMapMode() throws Exception {
        open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.placesViewPager);
        // City 1 has three pages. The first page has no previous button and the last page has no
        // next button.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("GUANAJUATO", text(activity, R.id.cityName));
        assertOneMarker(21.0173, -101.2522, "Juárez Theatre");
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertEquals(View.GONE, visibility(R.id.previousButton));
        assertEquals(View.VISIBLE, visibility(R.id.nextButton));
        assertMapMode(false);

        click(R.id.nextButton);
        settle(100);
        assertOneMarker(21.0166, -101.2561, "Alley of the Kiss");
        assertEquals(View.VISIBLE, visibility(R.id.previousButton));
        click(R.id.nextButton);
        settle(100);
        assertOneMarker(21.0186, -101.2594, "Alhóndiga de Granaditas");
        assertEquals(View.GONE, visibility(R.id.nextButton));
        click(R.id.previousButton);
        settle(100);
        assertEquals(1, pager.getCurrentItem());
        assertOneMarker(21.0166, -101.2561, "Alley of the Kiss");
        assertEquals(View.VISIBLE, visibility(R.id.nextButton));

        // Map mode blocks the app bar's drags; a second switch in map mode keeps the original
        // behavior for the return to the list.
        CoordinatorLayout.LayoutParams appBar = (CoordinatorLayout.LayoutParams) activity.findViewById(R.id.appBarLayout).getLayoutParams();
        // The behavior in place before map mode; returning to the list must restore this same
        // instance.
        CoordinatorLayout.Behavior original = appBar.getBehavior();
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // An ACTION_UP on the map view counts as a map click and enters map mode. It centres the
        // camera on the current place (page 1) at zoom 16.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        assertMapMode(true);
        assertEquals(new LatLng(21.0166, -101.2561), map.getCameraTarget());
        assertEquals(16f, map.getCameraZoom(), 0f);
        // A second map click while already in map mode. The return below must still bring back the
        // original behavior, not the blocking one.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        assertNotSame(original, appBar.getBehavior());
        click(R.id.backToViewTextView);
        assertMapMode(false);
        assertSame(original, appBar.getBehavior());
        // After the return, the back-to-view text is no longer clickable.
        assertFalse(activity.findViewById(R.id.backToViewTextView).isClickable());

        // The directions label also enters map mode. After a second press on it, the return must
        // again restore the original behavior.
        click(R.id.directionsLabel);
        assertMapMode(true);
        click(R.id.directionsLabel);
        click(R.id.backToViewTextView);
        assertMapMode(false);
        assertSame(original, appBar.getBehavior());
    }

    @Test
    public void infoShareStartAndHomeActions() throws Exception {
        open();
        // The info text shows the current place's note and hides when tapped. On page 1 it shows
        // that place's own note.
        click(R.id.infoButton);
        assertEquals(View.VISIBLE, visibility(R.id.infoText));
        assertEquals("Guided tours every hour.", text(activity, R.id.infoText));
        click(R.id.infoText);
        assertEquals(View.GONE, visibility(R.id.infoText));
        click(R.id.nextButton);
        settle(100);
        click(R.id.infoButton);
        assertEquals("Free to walk through at any time.", text(activity, R.id.infoText));

        click(R.id.shareLabel);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose text holds the viewer path for city 1, followed
        // by a newline.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/viewercity/1\n"));

        click(R.id.startLabel);
        Intent start = shadowOf(activity).getNextStartedActivity();
        // Start route opens the route screen for city 1.
        assertEquals(StartRouteActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("idCity", 0));

        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.cityName).getParent();
        // Toolbar child 2 goes home with FLAG_ACTIVITY_CLEAR_TOP set; child 0 finishes the
        // activity.
        toolbar.getChildAt(2).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        toolbar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
