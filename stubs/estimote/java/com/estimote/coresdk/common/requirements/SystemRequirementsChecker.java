/*
 * Stand-in for the Estimote SDK's SystemRequirementsChecker: the real one checks Bluetooth, location
 * and permissions and shows dialogs for what is missing. This host has no Bluetooth radio, and the
 * beacons a run reports come through BeaconManager.reportBeacons, so the requirements are met.
 */
package com.estimote.coresdk.common.requirements;

import android.app.Activity;

public class SystemRequirementsChecker {

    public static boolean checkWithDefaultDialogs(Activity activity) {
        return true;
    }
}
