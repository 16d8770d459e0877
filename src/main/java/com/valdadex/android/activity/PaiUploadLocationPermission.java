/*
 * Runs the coarse-location permission flow for PaiUpLoadActivity with PermissionsDispatcher's
 * PermissionUtils. requestLocationPermission starts locating right away if the permission is held
 * and otherwise asks the system with request code 2. handleLocationPermissionResult must be fed
 * the activity's permission result so that it can act on that code.
 */
package com.valdadex.android.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PaiUploadLocationPermission {
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};

    static void requestLocationPermission(PaiUpLoadActivity paiUpLoadActivity) {
        if (PermissionUtils.hasSelfPermissions(paiUpLoadActivity, LOCATION_PERMISSIONS)) {
            paiUpLoadActivity.startLocating();
        } else {
            ActivityCompat.requestPermissions(paiUpLoadActivity, LOCATION_PERMISSIONS, 2);
        }
    }

    /**
     * Results with any request code other than 2 are ignored. After a denial, the activity gets
     * onLocationRationale when no rationale should be shown, and onLocationPermissionDenied
     * otherwise.
     */
    static void handleLocationPermissionResult(PaiUpLoadActivity paiUpLoadActivity, int requestCode, int[] grantResults) {
        if (requestCode != 2) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            paiUpLoadActivity.startLocating();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(paiUpLoadActivity, LOCATION_PERMISSIONS)) {
            paiUpLoadActivity.onLocationRationale();
        } else {
            paiUpLoadActivity.onLocationPermissionDenied();
        }
    }
}
