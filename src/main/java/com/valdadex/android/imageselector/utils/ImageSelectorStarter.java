/*
 * Offers overloads that open ImageSelectorActivity from a calling Activity. They differ only in
 * how already-selected image paths are supplied. Each overload either builds an ArrayList of paths
 * or passes the caller's list on, then hands everything to ImageSelectorActivity.start.
 */
package com.valdadex.android.imageselector.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.valdadex.android.imageselector.ImageSelectorActivity;

import java.util.ArrayList;

/**
 * 图片选择入口
 */
public class ImageSelectorStarter {

    /**@param activity
     * @param request_code 回传标识
     * @param isShowCamera true:第一张是camera;false第一张不是camera
     * @param canSelectedImageCount 可以选择几张图片*/
    public static void start(Activity activity, int request_code, boolean isShowCamera, int canSelectedImageCount){
        // Passes an empty, non-null list so the selector starts with nothing pre-selected.
        ImageSelectorActivity.start(activity, request_code, isShowCamera, canSelectedImageCount, new ArrayList<String>());
    }

    public static void start(Activity activity, int request_code, boolean isShowCamera, int canSelectedImageCount, String selectedImagePath){
        ArrayList<String> imagePaths = new ArrayList<String>();
        // A null or empty path adds nothing, giving the same empty list as the first overload;
        // otherwise the path becomes a one-element list.
        if(!TextUtils.isEmpty(selectedImagePath)){
            imagePaths.add(selectedImagePath);
        }
        ImageSelectorActivity.start(activity, request_code, isShowCamera, canSelectedImageCount, imagePaths);
    }

    public static void start(Activity activity, int request_code, boolean isShowCamera, int canSelectedImageCount, ArrayList<String> selectedImagePaths){
        // The given list is forwarded as is; unlike the single-path overload, null is not replaced
        // here.
        ImageSelectorActivity.start(activity, request_code, isShowCamera, canSelectedImageCount, selectedImagePaths);
    }

    public static void start(Activity activity, int request_code, boolean isShowCamera, int canSelectedImageCount, ArrayList<String> selectedImagePaths, String from){
        // This is the only overload that forwards the extra from argument, using the six-argument
        // start.
        ImageSelectorActivity.start(activity, request_code, isShowCamera, canSelectedImageCount, selectedImagePaths, from);
    }
}
