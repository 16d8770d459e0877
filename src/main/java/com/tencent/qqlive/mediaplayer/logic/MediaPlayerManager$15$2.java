/*
 * Runnable posted by onAdPrepared that marks the pre-ad PLAYING and starts adManager on the
 * handler's thread.
 */
package com.tencent.qqlive.mediaplayer.logic;

class MediaPlayerManager$15$2
  implements Runnable
{
  final MediaPlayerManager$15 listener;

  MediaPlayerManager$15$2(MediaPlayerManager$15 param15)
  {
    this.listener = param15;
  }
  
  @Override
  public void run()
  {
    this.listener.manager.preAdState = MediaPlayerManager$VideoAdState.AD_STATE_PLAYING;
    this.listener.manager.adManager.play();
  }
}
