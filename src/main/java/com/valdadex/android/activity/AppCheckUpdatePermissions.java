/*
 * Checks and requests the two external-storage permissions for AppCheckUpdateActivity, then
 * reports the outcome back to it. askStoragePermission calls startUpdateAndFinish at once if both
 * are held, or asks the system with request code 0. The activity must pass its permission result
 * into handlePermissionResult, which makes the same call when the permissions are granted.
 */
package com.valdadex.android.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AppCheckUpdatePermissions {
  private final static String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  static void askStoragePermission(AppCheckUpdateActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
        target.startUpdateAndFinish();
    } else {
      ActivityCompat.requestPermissions(target,
          storagePermissions,
          0);
    }
  }

  /**
   * Request code 0 must match askStoragePermission. On denial, when no rationale is due (typically
   * "don't ask again"), retryStoragePermission runs; otherwise onStoragePermissionDenied runs.
   */
  static void handlePermissionResult(AppCheckUpdateActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 0:
        // verifyPermissions passes only when every entry in grantResults is granted, so one denied
        // permission takes the denial branch.
        if(PermissionUtils.verifyPermissions(grantResults)) {
          target.startUpdateAndFinish();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
            target.retryStoragePermission();
          } else {
            target.onStoragePermissionDenied();
          }
        }
				break;
      default:
        break;
    }
  }
}
