/*
 * Routes permission-request results back to SettingActivity: the request code picks which granted
 * or denied callback runs, so each code here must match the code the activity passes when it
 * requests the permission.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class SettingActivity$$PermissionProxy implements PermissionProxy<SettingActivity> {
    @Override
    public void denied(final SettingActivity o, final int requestCode) {
        // Codes other than 1001, 1002 and 1003 match no case in either switch and are ignored.
        switch (requestCode) {
            case 1001: // PERMISSION_READ_EXTERNAL_STORAGE
                o.logoutDenied();
                break;
            case 1002: // PERMISSION_READ_EXTERNAL_STORAGE
                o.clearCacheDenied();
                break;
            case 1003: // PERMISSION_READ_EXTERNAL_STORAGE
                o.checkUpdateDenied();
                break;
        }
    }

    @Override
    public void grant(final SettingActivity o, final int requestCode) {
        switch (requestCode) {
            case 1001: // PERMISSION_READ_EXTERNAL_STORAGE
                o.logoutGranted();
                break;
            case 1002: // PERMISSION_READ_EXTERNAL_STORAGE
                o.clearCacheGranted();
                break;
            case 1003: // PERMISSION_READ_EXTERNAL_STORAGE
                o.checkUpdateGranted();
                break;
        }
    }
}
