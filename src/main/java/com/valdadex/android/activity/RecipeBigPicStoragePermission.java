/*
 * Runs the write-storage permission flow before RecipeBigPicStepActivity opens its image preview.
 * requestStoragePermission opens the preview if the permission is already held. When a rationale
 * is due, it hands the activity a StoragePermissionRequest for its rationale UI, whose proceed
 * asks the system and whose cancel reports a denial. Otherwise it asks with request code 3 at
 * once. handleStoragePermissionResult must receive the activity's result so that it can react to
 * that code.
 */
package com.valdadex.android.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RecipeBigPicStoragePermission {
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(RecipeBigPicStepActivity recipeBigPicStepActivity) {
        if (PermissionUtils.hasSelfPermissions(recipeBigPicStepActivity, STORAGE_PERMISSIONS)) {
            recipeBigPicStepActivity.openImagePreview();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(recipeBigPicStepActivity, STORAGE_PERMISSIONS)) {
            recipeBigPicStepActivity.showStorageRationale(new StoragePermissionRequest(recipeBigPicStepActivity));
        } else {
            ActivityCompat.requestPermissions(recipeBigPicStepActivity, STORAGE_PERMISSIONS, 3);
        }
    }

    /**
     * Holds the activity only weakly, so a pending rationale does not keep it alive; proceed and
     * cancel both do nothing if the activity has already been collected.
     */
    private static final class StoragePermissionRequest implements PermissionRequest {
        private final WeakReference<RecipeBigPicStepActivity> weakTarget;

        private StoragePermissionRequest(RecipeBigPicStepActivity recipeBigPicStepActivity) {
            this.weakTarget = new WeakReference<>(recipeBigPicStepActivity);
        }

        @Override
        public void proceed() {
            RecipeBigPicStepActivity recipeBigPicStepActivity = this.weakTarget.get();
            if (recipeBigPicStepActivity == null) {
                return;
            }
            // Uses the same request code 3 as the direct request, so both paths end in
            // handleStoragePermissionResult.
            ActivityCompat.requestPermissions(recipeBigPicStepActivity, STORAGE_PERMISSIONS, 3);
        }

        @Override
        public void cancel() {
            RecipeBigPicStepActivity recipeBigPicStepActivity = this.weakTarget.get();
            if (recipeBigPicStepActivity == null) {
                return;
            }
            recipeBigPicStepActivity.onStoragePermissionDenied();
        }
    }

    /**
     * Ignores results with other codes. On a denial, no rationale being due means the user chose
     * not to be asked again, so onStorageNeverAskAgain is called; otherwise
     * onStoragePermissionDenied is called.
     */
    static void handleStoragePermissionResult(RecipeBigPicStepActivity recipeBigPicStepActivity, int requestCode, int[] grantResults) {
        if (requestCode != 3) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            recipeBigPicStepActivity.openImagePreview();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(recipeBigPicStepActivity, STORAGE_PERMISSIONS)) {
            recipeBigPicStepActivity.onStorageNeverAskAgain();
        } else {
            recipeBigPicStepActivity.onStoragePermissionDenied();
        }
    }
}
