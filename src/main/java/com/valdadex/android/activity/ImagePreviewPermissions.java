/*
 * Runs the same storage-permission flow for ImagePreviewActivity, with request code 1 and one
 * extra branch. When the system says a rationale is due, askStoragePermission gives the activity
 * an ImagePreviewPermissionRequest instead of asking at once. The activity later calls proceed,
 * which makes the system request, or cancel, which reports a denial. The outcome of every system
 * request comes back through handlePermissionResult.
 */
package com.valdadex.android.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ImagePreviewPermissions {
  private static final String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Permissions already held call saveCurrentImage directly; when a rationale is due, the activity
   * gets a request object to proceed or cancel later.
   */
  static void askStoragePermission(ImagePreviewActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
      target.saveCurrentImage();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
      target.showStoragePermissionRationale(new ImagePreviewPermissionRequest(target));
    } else {
      ActivityCompat.requestPermissions(target,
          storagePermissions,
          1);
    }
  }

  /**
   * Request code 1 must match the request calls. Denial with no rationale due calls
   * onStoragePermissionNeverAskAgain; any other denial calls onStoragePermissionDenied.
   */
  static void handlePermissionResult(ImagePreviewActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 1:
        if(PermissionUtils.verifyPermissions(grantResults)) {
          target.saveCurrentImage();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
          target.onStoragePermissionNeverAskAgain();
          } else {
            target.onStoragePermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity only weakly, so a request kept while the user decides does not keep a
   * destroyed activity reachable. Once the activity has been collected, proceed and cancel do
   * nothing.
   */
  private static final class ImagePreviewPermissionRequest implements PermissionRequest {
    private final WeakReference<ImagePreviewActivity> weakTarget;

    private ImagePreviewPermissionRequest(ImagePreviewActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      ImagePreviewActivity target = weakTarget.get();
      if (target == null) return;
      // Uses request code 1 so the result reaches the case 1 branch of handlePermissionResult.
      ActivityCompat.requestPermissions(target, storagePermissions, 1);
    }

    @Override
    public void cancel() {
      ImagePreviewActivity target = weakTarget.get();
      if (target == null) return;
      target.onStoragePermissionDenied();
    }
  }
}
