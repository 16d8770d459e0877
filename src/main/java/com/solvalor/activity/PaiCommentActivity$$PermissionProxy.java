/*
 * Routes MPermissions results back to PaiCommentActivity: grant and denied switch on the request
 * code, 1001 calling the storage handlers and 1002 the camera handlers, and any other code does
 * nothing.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class PaiCommentActivity$$PermissionProxy implements PermissionProxy<PaiCommentActivity>{

    @Override
    public void grant(PaiCommentActivity target, int requestCode) {
        // These codes must match the ones passed to requestPermissions and the annotations on the
        // activity's handlers.
        switch (requestCode){
            case 1001:
                target.onStoragePermissionGranted();
                break;
            case 1002:
                target.onCameraPermissionGranted();
                break;
            default:
                break;

        }

    }

    @Override
    public void denied(PaiCommentActivity target, int requestCode) {
        switch (requestCode){
            case 1001:
                target.onStoragePermissionDenied();
                break;
            case 1002:
                target.onCameraPermissionDenied();
                break;
            default:
                break;

        }
    }
}
