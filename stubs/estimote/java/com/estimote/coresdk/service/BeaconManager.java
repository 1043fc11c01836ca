/*
 * Stand-in for the Estimote SDK's BeaconManager: no Bluetooth radio exists in this host, so
 * nothing scans. A run reports the beacons in range with reportBeacons, one call per scan cycle;
 * each manager that is ranging hands its listener, per ranged region, the beacons matching that
 * region (the list may be empty, as after a real scan that heard nothing). Ranging lasts from
 * startRanging to stopRanging. As the SDK does, connect binds its beacon service (the host keeps the
 * binding) and disconnect stops ranging and unbinds it.
 */
package com.estimote.coresdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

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
    private final Context context;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public BeaconManager(Context context) {
        this.context = context;
    }

    /** Without a radio there is no scan to time; the reports' own pace stands for it. */
    public void setForegroundScanPeriod(long scanPeriodMillis, long waitTimeMillis) {
    }

    public void setRangingListener(BeaconRangingListener listener) {
        rangingListener = listener;
    }

    public void connect(ServiceReadyCallback callback) {
        context.bindService(new Intent().setClassName(context, "com.estimote.coresdk.service.BeaconService"),
                connection, Context.BIND_AUTO_CREATE);
        callback.onServiceReady();
    }

    public void disconnect() {
        regions.clear();
        RANGING.remove(this);
        context.unbindService(connection);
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
