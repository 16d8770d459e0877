/*
 * Passes permission results for request code 10001 to the DutyDetail storage callbacks, on grant
 * or denial, and ignores every other request code.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class DutyDetail$$PermissionProxy implements PermissionProxy<DutyDetail> {
  @Override
  public void grant(DutyDetail target, int requestCode) {
    if (requestCode == 10001) {
      target.onStorageGranted();
    }
  }

  @Override
  public void denied(DutyDetail target, int requestCode) {
    if (requestCode == 10001) {
      target.onStorageDenied();
    }
  }
}
