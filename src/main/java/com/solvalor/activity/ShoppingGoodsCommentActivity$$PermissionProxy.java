/*
 * Routes permission results for the comment screen: MPermissions calls grant or denied with a
 * request code, and each method maps 1001 to the storage callback and 1002 to the camera callback,
 * ignoring any other code.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class ShoppingGoodsCommentActivity$$PermissionProxy implements PermissionProxy<ShoppingGoodsCommentActivity> {


    @Override
    public void grant(ShoppingGoodsCommentActivity t, int requestCode) {
        switch (requestCode){
            case 1001: {
                t.onStorageGranted();
                break;
            }
            case 1002: {
                t.onCameraGranted();
                break;
            }
        }
    }

    @Override
    public void denied(ShoppingGoodsCommentActivity t, int requestCode) {
        switch (requestCode){
            case 1001: {
                t.onStorageDenied();
                break;
            }
            case 1002: {
                t.onCameraDenied();
                break;
            }
        }
    }
}
