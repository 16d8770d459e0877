/*
 * Maps permission results for request code 1001 onto the activity's storage-granted and
 * storage-denied handlers; results for any other request code are ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class UpLoadRecipeEditStep$$PermissionProxy implements PermissionProxy<UpLoadRecipeEditStep> {

    @Override
    public void grant(UpLoadRecipeEditStep source, int requestCode) {
        if (requestCode == 1001)
            source.onStorageGranted();
    }

    @Override
    public void denied(UpLoadRecipeEditStep source, int requestCode) {
        if (requestCode == 1001)
            source.onStorageDenied();
    }


}
