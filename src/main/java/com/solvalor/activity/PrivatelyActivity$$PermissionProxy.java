/*
 * Routes permission results for PrivatelyActivity by request code, for grants and denials alike.
 * Code 1001 goes to the storage callbacks and 1002 to the camera callbacks. Any other code is
 * ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class PrivatelyActivity$$PermissionProxy implements PermissionProxy<PrivatelyActivity> {
    @Override
    public void grant(PrivatelyActivity target, int requestCode) {
        switch (requestCode) {
            case 1001:
                target.onStorageGranted();
                break;
            case 1002:
                target.onCameraGranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(PrivatelyActivity target, int requestCode) {
        switch (requestCode) {
            case 1001:
                target.onStorageDenied();
                break;
            case 1002:
                target.onCameraDenied();
                break;
            default:
                break;
        }
    }
}
