/*
 * Stand-in for the Estimote SDK's Beacon packet: one beacon heard in a scan, with its proximity
 * UUID, major, minor and signal strength (RSSI, in dBm). Runs build these and hand them to
 * BeaconManager.reportBeacons, since this host has no radio to hear them.
 */
package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

public class Beacon {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;
    private final int rssi;

    public Beacon(UUID proximityUUID, int major, int minor, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "Beacon{proximityUUID=" + proximityUUID + ", major=" + major + ", minor=" + minor
                + ", rssi=" + rssi + "}";
    }
}
