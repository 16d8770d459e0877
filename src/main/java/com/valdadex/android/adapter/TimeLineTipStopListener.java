/*
 * Handles the stop tap on a timeline row's video tip by passing the row's item, player, player
 * container and height to the adapter's stopAndCollapseVideo. Everything is captured when the
 * listener is built, so the tap acts on the row it was made for.
 */
package com.valdadex.android.adapter;

import android.widget.RelativeLayout;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.valdadex.android.modle.TimeLineModule;

/**
 * The stop button on a timeline video's tip: ends playback and puts the player back into its row.
 */
class TimeLineTipStopListener implements AliyunVodPlayerView.OnTipStopClickListener {
    final TimeLineListAdapter adapter;
    final TimeLineModule item;
    final AliyunVodPlayerView videoView;
    final RelativeLayout videoParentView;
    final int height;

    TimeLineTipStopListener(TimeLineListAdapter adapter, TimeLineModule item, AliyunVodPlayerView videoView, RelativeLayout videoParentView, int height) {
        this.adapter = adapter;
        this.item = item;
        this.videoView = videoView;
        this.videoParentView = videoParentView;
        this.height = height;
    }

    @Override
    public void onClick() {
        // The stored height is passed on unchanged to the adapter.
        adapter.stopAndCollapseVideo(item, videoView, videoParentView, height);
    }
}
