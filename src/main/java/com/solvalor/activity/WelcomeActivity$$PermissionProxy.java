/*
 * Maps permission request codes to WelcomeActivity callbacks for 1001, 1002 and 1003. grant calls
 * the matching on...Granted method, denied calls the matching on...Denied method, and any other
 * code is ignored. The codes must equal the ones WelcomeActivity passes to
 * MPermissions.requestPermissions.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class WelcomeActivity$$PermissionProxy implements PermissionProxy<WelcomeActivity> {
    @Override
    public void grant(WelcomeActivity target, int requestCode) {
        switch (requestCode) {
            case 1001:
                target.onPhoneStateGranted();
                break;
            case 1002:
                target.onStorageGranted();
                break;
            case 1003:
                target.onLocationGranted();
                break;
            default:
                break;
        }
    }

    @Override
    public void denied(WelcomeActivity target, int requestCode) {
        switch (requestCode) {
            case 1001:
                target.onPhoneStateDenied();
                break;
            case 1002:
                target.onStorageDenied();
                break;
            case 1003:
                target.onLocationDenied();
                break;
            default:
                break;
        }
    }
}
