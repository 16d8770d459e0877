/*
 * Runnable that onReceivedAd posts when adManager already reports prepared. With no adCallback, or
 * one that does not ask to be notified, the pre-ad is marked PLAYING and started. Otherwise
 * adCallback gets the ad duration and the ad is not started here.
 */
package com.tencent.qqlive.mediaplayer.logic;

class MediaPlayerManager$15$1
  implements Runnable
{
  final MediaPlayerManager$15 listener;

  MediaPlayerManager$15$1(MediaPlayerManager$15 param15)
  {
    this.listener = param15;
  }
  
  @Override
  public void run()
  {
    if ((this.listener.manager.adCallback == null) || (!this.listener.manager.adCallback.shouldNotifyAdPrepared()))
    {
      this.listener.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_PLAYING;
      this.listener.manager.adManager.play();
      return;
    }
    if (this.listener.manager.adCallback != null) {
      this.listener.manager.adCallback.onAdPrepared(this.listener.manager, this.listener.manager.adManager.getDuration());
    }
  }
}
