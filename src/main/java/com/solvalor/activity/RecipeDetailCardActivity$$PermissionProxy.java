/*
 * Routes permission-request results to the activity: request code 1001 sends grants to
 * onStoragePermissionGranted and denials to onStoragePermissionDenied, and any other code is
 * ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class RecipeDetailCardActivity$$PermissionProxy implements PermissionProxy<RecipeDetailCardActivity> {

    @Override
    public void grant(RecipeDetailCardActivity target, int requestCode) {
        switch(requestCode){
            case 1001:
                target.onStoragePermissionGranted();
                break;
        }
    }

    @Override
    public void denied(RecipeDetailCardActivity target, int requestCode) {
        switch(requestCode){
            case 1001:
                target.onStoragePermissionDenied();
                break;
        }
    }
}
