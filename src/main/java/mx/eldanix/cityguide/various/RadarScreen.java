/*
 * Base activity that decides which place of the current city to show, using two sources: Estimote
 * beacon ranging and GPS fixes. Beacon scans are tallied over several callbacks into a score for
 * each beacon. The top scorer's major and minor are then mapped to a city and a place. GPS fixes
 * are matched against the radius of every location of the city's places. Both sources feed
 * placeInRange, which filters by city, lets a beacon winner override GPS, and calls the subclass's
 * showPlace or hidePlace only when the shown place changes. Ranging runs between onResume and
 * onPause, while GPS updates start once permissions are granted and stop in onDestroy.
 */
package mx.eldanix.cityguide.various;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import mx.eldanix.cityguide.db.City;
import mx.eldanix.cityguide.db.DataSource;
import mx.eldanix.cityguide.db.Place;

public abstract class RadarScreen extends AppCompatActivity {

    /**
     * Ranges every beacon with this proximity UUID; major and minor are null, so they don't narrow
     * the match.
     */
    public final BeaconRegion ALL_ESTIMOTE_BEACONS_REGION = new BeaconRegion("rid", UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D"), null, null);

    protected BeaconManager beaconManager;
    protected City currentCity;

    /**
     * Running total of per-round scores, keyed by uniqueKey; cleared after each evaluation and by
     * resetState.
     */
    protected HashMap<String, Integer> ranking = new HashMap<>();
    /**
     * Number of scan callbacks tallied before a winner is picked; also the score a beacon must
     * strictly exceed to win.
     */
    protected int ROUNDS = 4;
    /**
     * Key of the beacon that last won; while it is non-null, the location listener ignores GPS
     * fixes and placeInRange refuses GPS changes.
     */
    protected String currentWinnerByBeacon;
    // Source that reported a place change
    protected static final int BY_GPS = 0;
    protected static final int BY_BLE = 1;
    /**
     * BY_SYS bypasses the beacon/GPS precedence in placeInRange, both for showing and for hiding.
     */
    protected static final int BY_SYS = 2;

    /**
     * Scan callbacks tallied so far in the current cycle, from 0 up to ROUNDS.
     */
    protected int round;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DataSource dataSource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
        // The idCity extra defaults to 0 when absent; if no city is found and currentCity stays
        // null, placeInRange skips its city check.
        currentCity = dataSource.selectCity(getIntent().getIntExtra("idCity", 0));

        setUpBeaconsListener();
        // locations is filled before checkPermission, which can register the GPS listener that
        // iterates it.
        locations = new ArrayList<>();
         for (Place p : dataSource.selectPlacesByCity(getIntent().getIntExtra("idCity", 0))) {
            locations.addAll(p.getLocations());
        }

        checkPermission();
    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        SystemRequirementsChecker.checkWithDefaultDialogs(this);
        // startRanging clears the tally and the previous winner, so each resume starts a fresh
        // cycle.
        startRanging();
        Log.d("RRR", "Scanning Started from " + this.getClass().getName());
    }

    @Override
    public void onPause() {
        stopScanning();
        Log.d("RRR", "Scanning Stopped from " + this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Updates are requested once, in onCreate, so they end with the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListenerByGPS);
        }
        super.onDestroy();
    }

    protected void setUpBeaconsListener() {
        beaconManager = new BeaconManager(this);

        // Scans for 400 ms with a 100 ms wait between scans; each scan result arrives in
        // onBeaconsDiscovered.
        beaconManager.setForegroundScanPeriod(400L, 100L);

        beaconManager.setRangingListener(new BeaconManager.BeaconRangingListener() {
            @Override
            public void onBeaconsDiscovered(BeaconRegion region, final List<Beacon> beacons) {

                // Moves to the UI thread, so the tally, the round counter and the show/hide
                // callbacks are all touched from one thread.
                RadarScreen.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks 1 to ROUNDS add to the tally; the next callback evaluates it
                        // instead. A cycle therefore spans ROUNDS + 1 callbacks, and the beacons
                        // of that last callback are discarded.
                        if (round < ROUNDS) {
                            int rssi;

                            round ++;

                            Log.d("Beacons", "Round: " + round + " of " + ROUNDS);

                            // Accumulate a per-beacon score (RSSI offset by 95) over the rounds
                            for (Beacon b : beacons) {
                                Log.i("Beacons", "\t\tBeacon Detected: " + b);

                                // Adding 95 makes any reading stronger than -95 a positive score:
                                // a beacon at -80 in all four rounds scores 15 × 4 = 60, while one
                                // at -100 adds -5 per round. Zero readings are skipped.
                                if (b.getRssi() != 0) {
                                    rssi = 0;
                                    if (ranking.containsKey(uniqueKey(b))) {
                                        rssi = ranking.get(uniqueKey(b));
                                    }
                                    ranking.put(uniqueKey(b), (b.getRssi() + 95) + rssi);
                                }
                            }

                        } else {
                            String winner = null;

                            Log.d("Beacons", " - - - - - - - - - -   Ranking  Table   - - - - - - - - - - -");
                            for (Map.Entry<String, Integer> entry : ranking.entrySet()) {
                                Log.i("Beacons", ""  + entry);
                                // Only totals above ROUNDS qualify, and the highest of those wins.
                                // On a tie, the entry met first in HashMap order stays, because
                                // the comparison is strict. With ROUNDS 4, a single reading of -92
                                // (score 3) does not qualify.
                                if (entry.getValue() > ROUNDS) {
                                    if (winner == null) {
                                        winner = entry.getKey();
                                    } else if (ranking.get(entry.getKey()) > ranking.get(winner)) {
                                        winner = entry.getKey();
                                    }
                                }
                            }

                            Log.d("Beacons", "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
                            // The tally is reset before reporting, so the next cycle starts clean
                            // whichever way this one ends.
                            round = 0;
                            ranking.clear();
                            Log.d("Ranging", "WINNER: " + winner);
                            if (winner != null) {
                                proclaimWinnerByBeacon(winner);
                            } else {
                                // With no qualifying beacon, placeInRange hides the place only if
                                // a beacon winner was active, then clears the winner so GPS takes
                                // over.
                                placeInRange(null, BY_BLE);
                            }
                        }
                    }
                });
            }
        });
    }

    protected String uniqueKey(Beacon b) {
        // proclaimWinnerByBeacon splits this key on ":::" to read major and minor back, so both
        // methods must use the same separator.
        return b.getProximityUUID() + ":::" + b.getMajor() + ":::" + b.getMinor();
    }

    protected void startRanging() {

        // Cleared before connecting, so scores from before a pause don't mix with new ones.
        resetState();
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // Ranging is started inside the ready callback, once the service is available.
                beaconManager.startRanging(ALL_ESTIMOTE_BEACONS_REGION);
            }
        });
    }

    protected void stopScanning() {
        beaconManager.stopRanging(ALL_ESTIMOTE_BEACONS_REGION);
        // Pairs with the connect in startRanging, which runs again at resume.
        beaconManager.disconnect();
    }

    protected void proclaimWinnerByBeacon(String nearestBeacon) {
        // Repeated wins by the same beacon are ignored, so the place is looked up and shown once
        // per change.
        if (!nearestBeacon.equals(currentWinnerByBeacon)) {
            // The winner is recorded before the lookup. If no city or place matches the major and
            // minor, nothing is shown, yet GPS fixes stay ignored until a cycle ends with no
            // winner.
            currentWinnerByBeacon = nearestBeacon;

            int major = Integer.parseInt(nearestBeacon.split(":::")[1]);
            int minor = Integer.parseInt(nearestBeacon.split(":::")[2]);

            DataSource dataSource = DataSource.getInstance(this, Locale.getDefault().getLanguage());
            City city = dataSource.selectCityByMajor(major);
            if (city != null) {
                Place place = dataSource.selectPlaceByMinor(city.getIdCity(), minor);
                if (place != null) {
                    placeInRange(place, BY_BLE);
                }
            }
        }
    }

    protected void resetState() {
        round = 0;
        ranking.clear();
        currentWinnerByBeacon = null;
    }

    /**
     * Subclasses render or clear a place; placeInRange calls them only when currentIdPlace
     * changes.
     */
    protected abstract void hidePlace();

    protected abstract void showPlace(Place place);

    /**
     * Id of the shown place, or -1 when none is shown.
     */
    protected int currentIdPlace = -1;


    private class RadarTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            long last = Calendar.getInstance().getTime().getTime();
            Date now;

            long diff;
            boolean flag = true;
            while(flag) {
                try {

                    now = Calendar.getInstance().getTime();
                    // diff is last minus now, so after each 2000 ms sleep it logs about -2000.
                    diff = last - now.getTime();
                    last = now.getTime();
                    Thread.sleep(2000);
                    Log.d("RadarService", "Tic-tac-toc " + diff);

                } catch (Exception e) {

                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Identifies this screen's request in onRequestPermissionsResult.
     */
    protected final int PERMISSION_REQUEST_CODE = 1;
    protected LocationManager locationManager;
    /**
     * On API 23 and above, every entry must be granted before GPS updates are requested.
     */
    protected String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    protected void isLocationEnabled() {
        // Only the GPS provider is checked, the same one used in setLocationManager; the dialog
        // lets the user open the system location settings or dismiss it.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Enable Location");
            alertDialog.setMessage("Your locations setting is not enabled. Please enabled it in settings menu");
            alertDialog.setPositiveButton("Location Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    protected void checkPermission() {
        // Below API 23 permissions are granted at install, so updates are requested directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCOARSE = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            int permissionFINE = this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionSTATE = this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

            if (permissionFINE == PackageManager.PERMISSION_GRANTED && permissionCOARSE == PackageManager.PERMISSION_GRANTED && permissionSTATE == PackageManager.PERMISSION_GRANTED) {
                setLocationManager();
            } else {
                requestPermissions(PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        } else {
            setLocationManager();
        }
    }

    @SuppressLint("MissingPermission")
    protected void setLocationManager() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Delivers at most one update every 2000 ms and only after a move of 5 m; the listener
        // must be the same object that onDestroy removes.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5, locationListenerByGPS);
        Log.d("Locations", "Requesting Location Updates!");
        isLocationEnabled();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // The platform delivers empty arrays when the request is interrupted, so the first element
        // is read only when present.
        if ( permissions.length >= 1 ) {
            Log.d("Locations", "A response: " + requestCode + " :: " + permissions[0] + "->" + grantResults[0] );

            switch (requestCode) {
                case PERMISSION_REQUEST_CODE:
                    Log.d("Locations", "user already answered permission request");

                    // Only the first result is checked. A denial is not asked again, so GPS stays
                    // off on this screen.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setLocationManager();
                    } else {
                        Log.d("Locations", "One permission (at least) was not granted by user");
                    }
                    break;
            }
        }
    }

    protected LocationListener locationListenerByGPS = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // GPS is consulted only while no beacon has won.
            if (currentWinnerByBeacon == null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                double minDistance = Double.MAX_VALUE;
                int nearestPlaceId = -1;
                DataSource dataSource = DataSource.getInstance(RadarScreen.this, Locale.getDefault().getLanguage());
                // Picks the nearest location whose distance falls inside that location's own
                // radius. For example, with one location 30 m away with radius 50 and another 10 m
                // away with radius 5, only the first is inside, so its place wins although the
                // second is closer.
                for (Place.Location l : locations) {

                    float[] diffs = new float[1];
                    Location.distanceBetween(latitude, longitude, l.getLatitude(), l.getLongitude(), diffs);
                    if (diffs[0] < l.getRadius()) {
                        if (diffs[0] < minDistance) {
                            minDistance = diffs[0];
                            nearestPlaceId = l.getIdPlaces();
                        }
                    }
                }

                if (nearestPlaceId != -1) {
                    placeInRange(dataSource.selectPlace(nearestPlaceId), BY_GPS);
                } else {
                    // No location in range: this hides the current place, because no beacon winner
                    // is active at this point.
                    placeInRange(null, BY_GPS);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onProviderDisabled(String provider) { }
    };

    protected void placeInRange(Place place, int by) {

        // A place from a different city than the screen's city is treated as no place.
        if (place != null && currentCity != null) {
            if (place.getIdCity() != currentCity.getIdCity()) {
                place = null;
            }
        }

        // Hides only when nothing is in range and the reporting source has the say: the system
        // always, beacons only while a beacon winner holds, GPS only while none does.
        if (place == null &&
                (by == BY_SYS
                        || (by == BY_BLE && currentWinnerByBeacon != null)
                        || (by == BY_GPS && currentWinnerByBeacon == null))) {
            if (currentIdPlace != -1) {
                hidePlace();
                currentIdPlace = -1;
            }
            // Clearing the winner hands control back to GPS, also when its beacon matched no place.
            currentWinnerByBeacon = null;
        } else {
            // Shows only when the reporting source may override: the system and beacons always,
            // GPS only without a beacon winner.
            if (place != null &&
                    (by == BY_SYS
                            || by == BY_BLE
                            || (by == BY_GPS && currentWinnerByBeacon == null))) {
                // Reporting the same place again does nothing, so showPlace runs once per change.
                if (place.getIdPlaces() != currentIdPlace) {
                    currentIdPlace = place.getIdPlaces();
                    showPlace(place);
                }
            }
        }
    }

    protected int getCurrentIdPlace() {
        return currentIdPlace;
    }

    /**
     * Every location of every place in the city, filled in onCreate and scanned by the GPS
     * listener on each fix.
     */
    protected List<Place.Location> locations;
}
