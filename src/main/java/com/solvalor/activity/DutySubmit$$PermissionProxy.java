/*
 * Routes MPermissions results for DutySubmit by request code: 1002 grant opens the picker and its
 * denial shows a settings dialog; 10001 grant builds the form, its denial shows a dialog that
 * finishes.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class DutySubmit$$PermissionProxy implements PermissionProxy<DutySubmit> {
   public DutySubmit$$PermissionProxy() {
   }

   public void grant(DutySubmit target, int requestCode) {
      switch(requestCode) {
      case 1002:
         target.pickImages();
         return;
      case 10001:
         target.onStoragePermissionGranted();
         return;
      default:
      }
   }

   public void denied(DutySubmit target, int requestCode) {
      switch(requestCode) {
      case 1002:
         target.onStoragePermissionDenied();
         return;
      case 10001:
         target.onPermissionDenied();
         return;
      default:
      }
   }
}
