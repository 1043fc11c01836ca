/*
 * Stand-in for the Estimote SDK's BeaconManager: no Bluetooth radio exists in this host, so
 * nothing scans. A run reports the beacons in range with reportBeacons, one call per scan cycle;
 * each manager that is ranging hands its listener, per ranged region, the beacons matching that
 * region (the list may be empty, as after a real scan that heard nothing). Ranging lasts from
 * startRanging to stopRanging.
 */
package com.estimote.coresdk.service;

import android.content.Context;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    public interface BeaconRangingListener {
        void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    /** The managers ranging at least one region. */
    private static final List<BeaconManager> RANGING = new ArrayList<>();

    private final List<BeaconRegion> regions = new ArrayList<>();
    private BeaconRangingListener rangingListener;

    public BeaconManager(Context context) {
    }

    /** Without a radio there is no scan to time; the reports' own pace stands for it. */
    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    public void startRanging(BeaconRegion region) {
        if (!regions.contains(region)) {
            regions.add(region);
        }
        if (!RANGING.contains(this)) {
            RANGING.add(this);
        }
    }

    public void stopRanging(BeaconRegion region) {
        regions.remove(region);
        if (regions.isEmpty()) {
            RANGING.remove(this);
        }
    }

    /** One scan cycle that heard these beacons. */
    public static void reportBeacons(List<Beacon> beacons) {
        for (BeaconManager manager : new ArrayList<>(RANGING)) {
            for (BeaconRegion region : new ArrayList<>(manager.regions)) {
                List<Beacon> inRegion = new ArrayList<>();
                for (Beacon b : beacons) {
                    if (b.getProximityUUID().equals(region.getProximityUUID())
                            && (region.getMajor() == null || region.getMajor() == b.getMajor())
                            && (region.getMinor() == null || region.getMinor() == b.getMinor())) {
                        inRegion.add(b);
                    }
                }
                if (manager.rangingListener != null && manager.regions.contains(region)) {
                    manager.rangingListener.onBeaconsDiscovered(region, inRegion);
                }
            }
        }
    }
}
