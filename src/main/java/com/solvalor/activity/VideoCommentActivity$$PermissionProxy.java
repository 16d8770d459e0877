/*
 * Routes permission results to VideoCommentActivity's handlers. Request code 1001 goes to the
 * storage handlers and 1002 to the camera handlers. Any other code is ignored.
 */
package com.solvalor.activity;

import com.zhy.m.permission.PermissionProxy;

public class VideoCommentActivity$$PermissionProxy implements PermissionProxy<VideoCommentActivity>  {


    @Override
    public void grant(VideoCommentActivity source, int requestCode) {
        switch (requestCode){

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

    /**
     * Mirrors grant(), calling the matching denial handler for each code.
     */
    @Override
    public void denied(VideoCommentActivity source, int requestCode) {
        switch (requestCode){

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
