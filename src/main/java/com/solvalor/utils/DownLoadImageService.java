/*
 * Fetches one image through Glide on a new background thread, as a decoded Bitmap or as a cached
 * File, and reports the outcome to a listener. startDownLoad checks the inputs and starts the
 * thread; run performs the blocking fetch, and the listener is called on that worker thread, not
 * the main thread.
 */
package com.solvalor.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.solvalor.sdk.common.util.StringUtils;

import java.io.File;

public class DownLoadImageService implements Runnable {

    private String url;
    private DownLoadListener listener;
    private Context context;
    /**
     * Picks between the Bitmap fetch and the File fetch; null is rejected by startDownLoad.
     */
    private GlideHelperDownLoadImageByType imageType;

    public enum GlideHelperDownLoadImageByType{
        BITMAP, FILE
    }

    /**
     * @param listener - 图片下载回调
     * @param imageType - 加载图的文件类型
     */
    public DownLoadImageService(Context context, String url, GlideHelperDownLoadImageByType imageType, DownLoadListener listener){
        this.url = url;
        this.listener = listener;
        this.context = context;
        this.imageType = imageType;
    }

    @Override
    public void run() {
        try {
            if (imageType == GlideHelperDownLoadImageByType.BITMAP){
                // Integer.MIN_VALUE is Glide's original-size value, so no scaling is applied;
                // get() blocks until the load finishes.
                Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                if (bitmap != null) {
                    listener.onDownLoadSuccess(bitmap, url);
                }else{
                    listener.onDownLoadFailed(url);
                }
            }else if (imageType == GlideHelperDownLoadImageByType.FILE){
                File imgFile =  Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                // Success also requires the file to exist on disk.
                if (imgFile != null && imgFile.exists()) {
                    listener.onDownLoadSuccess(imgFile, url);
                }else{
                    listener.onDownLoadFailed(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onDownLoadFailed(url);
        }
    }

    /**
     * 开始线程
     */
    public void startDownLoad(){
        // With no listener the request is dropped and no thread starts.
        if (listener == null){
            return;
        }
        if (context == null){
            listener.onDownLoadFailed(url);
            return;
        }
        if (StringUtils.isEmpty(url)){
            listener.onDownLoadFailed(url);
            return;
        }
        if (imageType == null) {
            listener.onDownLoadFailed(url);
            return;
        }
        // The thread runs this object's run(), so its fields must not change after the call.
        new Thread(this).start();
    }

    /** Told when the picture is downloaded (a Bitmap or a File, as asked) or failed. */
    public interface DownLoadListener {
        void onDownLoadSuccess(Object picture, String url);

        void onDownLoadFailed(String url);
    }
}
