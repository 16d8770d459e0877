/*
 * Passes each video frame first to the manager's own onVideoFrameOut and then, if one is set, to
 * videoOutputFrameListener with its rotation and a trailing 0.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.player.IPlayerBase$VideoFrameListener;

class MediaPlayerManager$30
implements IPlayerBase$VideoFrameListener {
    final MediaPlayerManager our;

    MediaPlayerManager$30(MediaPlayerManager mediaPlayerManager) {
        this.our = mediaPlayerManager;
    }

    @Override
    public void onFrame(byte[] data, int width, int height, int rotation) {
        this.our.onVideoFrameOut(data, width, height);
        if (this.our.videoOutputFrameListener != null) {
            this.our.videoOutputFrameListener.OnVideoOutputFrame(data, width, height, rotation, 0);
        }
    }
}
