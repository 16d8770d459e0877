/*
 * Routes permission results for RecipeCommentActivity by request code: 1001 goes to the
 * read-storage handlers and 1002 to the camera handlers, for grants and denials alike, and any
 * other code is ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class RecipeCommentActivity$$PermissionProxy implements PermissionProxy<RecipeCommentActivity> {

    @Override
    public void grant(RecipeCommentActivity source, int requestCode) {
        // MPermissions calls grant or denied through this proxy, so these codes must match the
        // codes the activity requests.
        switch (requestCode) {
            case 1001:
                source.onReadStorageGranted();
                break;
            case 1002:
                source.onCameraGranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(RecipeCommentActivity source, int requestCode) {
        switch (requestCode) {
            case 1001:
                source.onReadStorageDenied();
                break;
            case 1002:
                source.onCameraDenied();
                break;
            default:
                break;
        }
    }
}
