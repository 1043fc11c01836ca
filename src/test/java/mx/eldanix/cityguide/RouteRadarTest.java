package mx.eldanix.cityguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import mx.eldanix.cityguide.db.Place;
import mx.eldanix.cityguide.db.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The route radar, and the rules of RadarScreen it rests on: GPS, BLE and system
 * precedence, the beacon ranking threshold and the nearest location inside its radius.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteRadarTest extends RadarTestHost {
    static final UUID REGION = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    static final double[] AT_102 = {21.0166, -101.2561};

    private static Intent routeOf(int idCity) {
        return new Intent(RuntimeEnvironment.getApplication(), StartRouteActivity.class).putExtra("idCity", idCity);
    }

    private StartRouteActivity launch() {
        return launchRadar(StartRouteActivity.class, routeOf(1)).get();
    }

    /** ROUNDS scan rounds hearing these beacons, then the deciding call (its beacons ignored). */
    static void beaconRounds(List<Beacon> r1, List<Beacon> r2, List<Beacon> r3, List<Beacon> r4) {
        for (List<Beacon> round : Arrays.asList(r1, r2, r3, r4, Collections.<Beacon>emptyList())) {
            BeaconManager.reportBeacons(round);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void beaconRounds(Beacon... heardEachRound) {
        List<Beacon> r = Arrays.asList(heardEachRound);
        beaconRounds(r, r, r, r);
    }

    private static List<Integer> visitedPlaces() {
        List<Integer> ids = new ArrayList<>();
        for (Visit v : db().selectVisits()) ids.add(v.getPlaceId());
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void placesComeIntoRangeByGpsOrBeaconsRecordVisitsAndOpenContent() throws Exception {
        sync();
        StartRouteActivity route = launch();
        assertEquals("Guanajuato", text(route, R.id.cityName));

        fix(21.0167, -101.2561);
        assertEquals("Alley of the Kiss", text(route, R.id.cityName));
        assertEquals("15", text(route, R.id.durationText));
        assertEquals(route.getString(R.string.free), text(route, R.id.costText));
        assertEquals(View.VISIBLE, route.findViewById(R.id.start).getVisibility());
        assertEquals(View.VISIBLE, route.findViewById(R.id.infoLayout).getVisibility());

        fix(FAR);
        assertEquals(Collections.singletonList(102), visitedPlaces());
        assertEquals("Guanajuato", text(route, R.id.cityName));
        assertEquals(View.INVISIBLE, route.findViewById(R.id.start).getVisibility());

        beaconRounds(new Beacon(REGION, 12300, 3, -70));
        assertEquals("Alhóndiga de Granaditas", text(route, R.id.cityName));
        assertEquals("60", text(route, R.id.durationText));
        assertEquals("$80", text(route, R.id.costText));

        route.findViewById(R.id.start).performClick();
        Intent content = shadowOf(route).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals(103, content.getIntExtra("idPlace", 0));
        assertEquals(1, content.getIntExtra("idCity", 0));

        ViewGroup overlay = (ViewGroup) route.findViewById(R.id.start).getParent();
        overlay.getChildAt(1).performClick();
        Intent home = shadowOf(route).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        overlay.getChildAt(0).performClick();
        assertTrue(route.isFinishing());
    }

    @Test
    public void backgroundImageArrivesThoughCollectedMeanwhile() throws Exception {
        sync();
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(db().selectCity(1).getImagefull());
        ImageSwitcher background = (ImageSwitcher) launch().findViewById(R.id.backgroundImage);
        System.gc();
        for (int i = 0; i < 100 && ((ImageView) background.getCurrentView()).getDrawable() == null; i++) settle(50);
        assertNotNull(((ImageView) background.getCurrentView()).getDrawable());
    }

    @Test
    public void beaconWinnerOverridesGpsAndOnlyBleOrOtherCitiesClearIt() throws Exception {
        sync();
        StartRouteActivity route = launch();

        // System: "start" with nothing in range only says so.
        route.findViewById(R.id.start).performClick();
        assertEquals("Place is not longer close", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(route).getNextStartedActivity());

        fix(AT_102);
        beaconRounds(new Beacon(REGION, 12300, 3, -70));
        assertEquals("Alhóndiga de Granaditas", text(route, R.id.cityName));
        // While a beacon winner is set, GPS fixes (in range of another place or of none) are ignored.
        fix(FAR);
        fix(AT_102);
        assertEquals("Alhóndiga de Granaditas", text(route, R.id.cityName));
        assertTrue(visitedPlaces().isEmpty());

        // A BLE round with no winner hides the beacon's place and hands control back to GPS.
        beaconRounds();
        assertEquals(Collections.singletonList(103), visitedPlaces());
        assertEquals("Guanajuato", text(route, R.id.cityName));
        fix(21.0167, -101.2561);
        assertEquals("Alley of the Kiss", text(route, R.id.cityName));

        // Without a beacon winner, a BLE round with no winner leaves the GPS place shown.
        beaconRounds();
        assertEquals("Alley of the Kiss", text(route, R.id.cityName));

        // A beacon of another city (Querétaro, major 45600) counts as no place: it hides this one.
        beaconRounds(new Beacon(REGION, 45600, 1, -60));
        assertEquals(Arrays.asList(102, 103), visitedPlaces());
        assertEquals("Guanajuato", text(route, R.id.cityName));
        // and leaves GPS in control.
        fix(FAR);
        fix(AT_102);
        assertEquals("Alley of the Kiss", text(route, R.id.cityName));
    }

    @Test
    public void beaconTotalMustExceedRoundsAndTheHighestTotalWins() throws Exception {
        sync();
        StartRouteActivity route = launch();
        List<Beacon> none = Collections.emptyList();

        // One reading at -91 scores 4: not above ROUNDS (4).
        beaconRounds(Collections.singletonList(new Beacon(REGION, 12300, 2, -91)), none, none, none);
        assertEquals("Guanajuato", text(route, R.id.cityName));
        // Beacons heard only in the deciding call are ignored; RSSI 0 carries no reading.
        BeaconManager.reportBeacons(none);
        BeaconManager.reportBeacons(Collections.singletonList(new Beacon(REGION, 12300, 2, 0)));
        BeaconManager.reportBeacons(none);
        BeaconManager.reportBeacons(none);
        BeaconManager.reportBeacons(Collections.singletonList(new Beacon(REGION, 12300, 2, -60)));
        assertEquals("Guanajuato", text(route, R.id.cityName));
        // One reading at -90 scores 5: enough.
        beaconRounds(Collections.singletonList(new Beacon(REGION, 12300, 2, -90)), none, none, none);
        assertEquals("Alley of the Kiss", text(route, R.id.cityName));

        // The highest total over the rounds wins, not the strongest single reading.
        Beacon strongOnce = new Beacon(REGION, 12300, 1, -50), steady = new Beacon(REGION, 12300, 3, -80);
        beaconRounds(Arrays.asList(strongOnce, steady), Collections.singletonList(steady),
                Collections.singletonList(steady), Collections.singletonList(steady));
        assertEquals("Alhóndiga de Granaditas", text(route, R.id.cityName));
    }

    @Test
    public void nearestLocationInsideItsOwnRadiusWins() throws Exception {
        sync();
        // A wide second location of place 103, 100 m north of place 102's (radius 50).
        db().insert(new Place.Location(103, 21.0175, -101.2561, 200));
        StartRouteActivity route = launch();

        // 22 m from 102's location, 78 m from 103's: both inside, the nearer wins.
        fix(21.0168, -101.2561);
        assertEquals("Alley of the Kiss", text(route, R.id.cityName));
        // 55 m from 102's (outside its 50 m), 155 m from 103's (inside its 200 m).
        fix(21.0161, -101.2561);
        assertEquals("Alhóndiga de Granaditas", text(route, R.id.cityName));
        // 210 m north of 103's wide location: outside every radius.
        fix(21.0194, -101.2561);
        assertEquals("Guanajuato", text(route, R.id.cityName));
    }

    @Test
    public void beaconServiceIsBoundOnlyWhileShownAndGpsEndsWithTheScreen() throws Exception {
        sync();
        ActivityController<StartRouteActivity> c = launchRadar(StartRouteActivity.class, routeOf(1));
        c.pause();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        c.resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

        c.pause().stop().destroy();
        resumed.remove(c);
        fix(AT_102);
        fix(FAR);
        assertTrue(visitedPlaces().isEmpty());
    }

    @Test
    public void deniedLocationIsNotAskedForAgain() throws Exception {
        sync();
        ActivityController<StartRouteActivity> c = Robolectric.buildActivity(StartRouteActivity.class, routeOf(1)).setup();
        resumed.add(c);
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied, denied});
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }
}
