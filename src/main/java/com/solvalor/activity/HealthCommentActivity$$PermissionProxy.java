/*
 * Routes permission results for HealthCommentActivity by request code. 1001 goes to the storage
 * callbacks and 1002 to the camera callbacks, whether granted or denied. Any other code is
 * ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class HealthCommentActivity$$PermissionProxy implements PermissionProxy<HealthCommentActivity>{
    @Override
    public void grant(HealthCommentActivity target, int requestCode) {
        // These codes must match the @PermissionGrant and @PermissionDenied values on the target's
        // methods.
        switch (requestCode){
            case 1001:
                target.onStorageGranted();
                break;
            case 1002:
                target.onCameraGranted();
                break;
            default:break;
        }
    }

    @Override
    public void denied(HealthCommentActivity target, int requestCode) {
        switch ((requestCode)){
            case 1001:
                target.onStorageDenied();
                break;
            case 1002:
                target.onCameraDenied();
                break;
            default:break;
        }
    }
}
