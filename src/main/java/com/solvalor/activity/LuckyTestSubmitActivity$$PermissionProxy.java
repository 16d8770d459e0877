/*
 * Routes permission results for the trial application screen. A grant with request code 1001 calls
 * requestSdcardSuccess and 1002 calls requestCameraSuccess. A denial calls the matching failed
 * method, and any other code does nothing.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class LuckyTestSubmitActivity$$PermissionProxy implements PermissionProxy<LuckyTestSubmitActivity> {


  @Override
  public void grant(LuckyTestSubmitActivity source, int requestCode) {
    switch (requestCode) {
      case 1001:
        source.requestSdcardSuccess();
        break;
      case 1002:
        source.requestCameraSuccess();
        break;
    }
  }

  @Override
  public void denied(LuckyTestSubmitActivity source, int requestCode) {
    switch (requestCode) {
      case 1001:
        source.requestSdcardFailed();
        break;
      case 1002:
        source.requestCameraFailed();
        break;
    }
  }
}
