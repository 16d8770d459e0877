/*
 * Routes permission results for request code 1001 to MainActivity: a grant calls
 * onPermissionGranted, a denial calls onPermissionDenied, and any other code is ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class MainActivity$$PermissionProxy implements PermissionProxy<MainActivity> {

  @Override
  public void grant(MainActivity source, int what) {
    if (what == 1001) {
      source.onPermissionGranted();
    }
  }

  @Override
  public void denied(MainActivity source, int what) {
    if (what == 1001) {
      source.onPermissionDenied();
    }
  }
}
