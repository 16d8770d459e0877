/*
 * Routes permission results for the comment activity by request code: 1001 goes to the storage
 * callbacks and 1002 to the camera callbacks, both on grant and on denial, and any other code is
 * ignored. These codes must match the @PermissionGrant and @PermissionDenied values on the
 * activity's methods.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class MofangCommentActivity$$PermissionProxy implements PermissionProxy<MofangCommentActivity> {
    @Override
    public void grant(MofangCommentActivity source, int requestCode) {
        switch (requestCode) {
            case 1001:
                source.onStoragePermissionGranted();
                break;

            case 1002:
                source.onCameraPermissionGranted();
                break;

            default:
                break;
        }
    }

    @Override
    public void denied(MofangCommentActivity source, int requestCode) {
        switch (requestCode) {
            case 1001:
                source.onStoragePermissionDenied();
                break;

            case 1002:
                source.onCameraPermissionDenied();
                break;

            default:
                break;
        }
    }
}
