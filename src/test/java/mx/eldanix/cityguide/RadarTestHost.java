package mx.eldanix.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the radar screens (StartRouteActivity, ContentActivity): the permissions they
 * ask for, GPS fixes delivered to their listener, and pausing each screen after the test, which
 * stops its ranging so later tests' beacons reach no stale screen.
 */
public abstract class RadarTestHost extends TestHost {
    static final double[] FAR = {21.0300, -101.2700};

    protected final List<ActivityController<?>> resumed = new ArrayList<>();
    private static long fixTime = 1_000_000_000L;

    @After
    public void stopRadars() {
        for (ActivityController<?> c : resumed) c.pause();
    }

    protected <T extends Activity> ActivityController<T> launchRadar(Class<T> type, Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        resumed.add(c);
        return c;
    }

    /** One GPS fix, 10 s after the previous one, delivered to the app's listener. */
    static void fix(double... latLng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng[0]);
        location.setLongitude(latLng[1]);
        location.setTime(fixTime += 10000);
        location.setElapsedRealtimeNanos(fixTime * 1_000_000L);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
