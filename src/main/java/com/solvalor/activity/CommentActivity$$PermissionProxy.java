/*
 * Routes permission results for CommentActivity by request code: 1001 goes to the read-storage
 * callbacks and 1002 to the camera callbacks, and any other code is ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class CommentActivity$$PermissionProxy implements PermissionProxy<CommentActivity>{
    @Override
    public void grant(CommentActivity target, int requestCode) {
        // These codes must match the ones CommentActivity passes to
        // MPermissions.requestPermissions.
        switch (requestCode){
            case 1001:
                target.onReadStorageGranted();
                break;
            case 1002:
                target.onCameraGranted();
                break;
        }
    }

    @Override
    public void denied(CommentActivity target, int requestCode) {
        switch (requestCode){
            case 1001:
                target.onReadStorageDenied();
                break;
            case 1002:
                target.onCameraDenied();
                break;
        }
    }
}
