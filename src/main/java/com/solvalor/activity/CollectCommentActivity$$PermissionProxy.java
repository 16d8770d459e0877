/*
 * Dispatches permission outcomes to CollectCommentActivity by request code: 1002 reaches the
 * camera handlers and 1001 the storage handlers, for grants and denials alike, while any other
 * code does nothing.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class CollectCommentActivity$$PermissionProxy implements PermissionProxy<CollectCommentActivity> {
  @Override
  public void grant(CollectCommentActivity object, int requestCode) {
    switch (requestCode) {
      case 1002:
        object.onCameraGranted();
        break;
      case 1001:
        object.onStorageGranted();
        break;
      default:
        break;
    }
  }

  @Override
  public void denied(CollectCommentActivity object, int requestCode) {
    switch (requestCode) {
      case 1002:
        object.onCameraDenied();
        break;
      case 1001:
        object.onStorageDenied();
        break;
      default:
        break;
    }
  }
}
