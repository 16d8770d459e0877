/*
 * Rebuilds the danmu overlay on the video view. Any existing controller's view is removed and the
 * controller dropped, then a new controller is created whose type depends on the current display
 * view, and its view is added hidden and full-size. The login cookie is passed on when it is
 * non-empty, and if danmuState is STATE_STARTING, danmu playback begins at once.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.os.Build;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.danmu.view.DanmuViewFactory;

class MediaPlayerManager$35
implements Runnable {
    final MediaPlayerManager our;

    MediaPlayerManager$35(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void run() {
        if (this.our.danmuController != null) {
            ((FrameLayout) this.our.videoView).removeView(this.our.danmuController.getView());
            this.our.danmuController = null;
        }
        // A TextureView display needs the second danmu view type.
        if (Build.VERSION.SDK_INT >= 14 && this.our.videoView != null && this.our.videoView.getCurrentDisplayView() != null && (this.our.videoView.getCurrentDisplayView() instanceof TextureView)) {
            this.our.danmuController = DanmuViewFactory.create(this.our.context, 2);
        } else {
            this.our.danmuController = DanmuViewFactory.create(this.our.context, 1);
        }
        if (this.our.danmuController != null && this.our.videoView != null && this.our.danmuController != null && this.our.videoView instanceof ViewGroup) {
            // -1 is MATCH_PARENT for both width and height, and 8 is View.GONE, so the overlay
            // covers the whole video view but stays hidden once it is added.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            this.our.danmuController.getView().setVisibility(8);
            ((ViewGroup) this.our.videoView).addView(this.our.danmuController.getView(), layoutParams);
        }
        if (this.our.danmuController != null && !TextUtils.isEmpty(this.our.userInfo.getLoginCookie())) {
            this.our.danmuController.setLoginCookie(this.our.userInfo.getLoginCookie());
        }
        // This picks up a start that was requested before the new controller existed.
        if (this.our.danmuState == MediaPlayerManager$danmuState.STATE_STARTING) {
            this.our.startPlayDanmu();
        }
    }
}
