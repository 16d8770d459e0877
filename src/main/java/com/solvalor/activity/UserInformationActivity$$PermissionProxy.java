/*
 * Sends permission results for UserInformationActivity by request code: 1001 goes to the storage
 * callbacks and 1002 to the camera callbacks, and any other code is ignored. grant calls the
 * matching granted method, and denied calls the matching denied method.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class UserInformationActivity$$PermissionProxy implements PermissionProxy<UserInformationActivity> {
  @Override
  public void grant(UserInformationActivity source, int requestCode) {
    switch (requestCode) {
      case 1001:
      source.onStoragePermissionGranted();
      break;
      case 1002:
      source.onCameraPermissionGranted();
      break;
      default:
      break;
    }
  }

  @Override
  public void denied(UserInformationActivity source, int requestCode) {
    switch (requestCode) {
      case 1001:
      source.onStoragePermissionDenied();
      break;
      case 1002:
      source.onCameraPermissionDenied();
      break;
      default:
      break;
    }
  }
}
