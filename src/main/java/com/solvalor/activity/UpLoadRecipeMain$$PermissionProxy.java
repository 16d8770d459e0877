/*
 * Routes permission results for UpLoadRecipeMain by request code. Both grant and denied call the
 * target's matching method for 1001, 1002 or 1003, and ignore any other code.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class UpLoadRecipeMain$$PermissionProxy implements PermissionProxy<UpLoadRecipeMain> {
    @Override
    public void grant(UpLoadRecipeMain target, int requestCode) {
        switch (requestCode){
            case 1001:
                target.onReadStoragePermissionGranted();
                break;
            case 1002:
                target.onCameraPermissionGranted();
                break;
            case 1003:
                target.openImagePicker();
                break;
        }
    }

    @Override
    public void denied(UpLoadRecipeMain target, int requestCode) {
        switch (requestCode){
            case 1001:
                target.onReadStoragePermissionDenied();
                break;
            case 1002:
                target.onCameraPermissionDenied();
                break;
            case 1003:
                target.onImagePickerPermissionDenied();
                break;
        }
    }

}
