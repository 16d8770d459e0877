/*
 * Routes permission results for the collect screen by request code. 1001 reaches the storage
 * handlers and 1002 reaches the camera handlers, on both grant and denial. Any other code is
 * ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class CreateCollectActivity$$PermissionProxy implements PermissionProxy<CreateCollectActivity> {
  @Override
  public void grant(CreateCollectActivity source, int requestCode) {
    switch (requestCode) {
      case 1001:
        source.onStorageGranted();
        break;
      case 1002:
        source.onCameraGranted();
        break;
      default:
        break;
    }
  }

  @Override
  public void denied(CreateCollectActivity source, int requestCode) {
    switch (requestCode) {
      case 1001:
        source.onStorageDenied();
        break;
      case 1002:
        source.onCameraDenied();
        break;
      default:
        break;
    }
  }
}
