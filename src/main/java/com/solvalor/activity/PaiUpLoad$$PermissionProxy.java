/*
 * Routes permission results for PaiUpLoad by request code: 1001 is the camera, 1002 image
 * selection, 1003 the storage check at startup and 1004 location. grant calls the matching
 * on…Granted method and denied calls the matching on…Denied method.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class PaiUpLoad$$PermissionProxy implements PermissionProxy<PaiUpLoad> {
    @Override
    public void grant(PaiUpLoad target, int requestCode) {
        // A code outside 1001–1004 matches no case in either switch, so nothing is called; a new
        // request code needs a case in both switches and a matching method on PaiUpLoad.
        switch (requestCode) {
            case 1001:
                target.onCameraGranted();
                break;
            case 1002:
                target.onImageSelectGranted();
                break;
            case 1003:
                target.onInitGranted();
                break;
            case 1004:
                target.onLocationGranted();
                break;
        }
    }

    @Override
    public void denied(PaiUpLoad target, int requestCode) {
        switch (requestCode) {
            case 1001:
                target.onCameraDenied();
                break;
            case 1002:
                target.onImageSelectDenied();
                break;
            case 1003:
                target.onInitDenied();
                break;
            case 1004:
                target.onLocationDenied();
                break;
        }
    }
}
