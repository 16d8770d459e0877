/*
 * Answers ad-event queries for the manager and closes its danmu and pause ads. Each method reads
 * or writes manager fields directly, with no state of its own.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.videoad.AdEventListener;

class MediaPlayerManager$16
  implements AdEventListener
{
  final MediaPlayerManager manager;

  MediaPlayerManager$16(MediaPlayerManager paramMediaPlayerManager)
  {
    this.manager = paramMediaPlayerManager;
  }
  
  @Override
  public boolean isPlayerPlaying()
  {
    // False when no playerBase exists.
    return (this.manager.playerBase != null) && (this.manager.playerBase.isPlaying());
  }
  
  @Override
  public void closeDanmuAd()
  {
    // Returns early for NONE or DONE. DONE is set before destroy and adController3 is then nulled,
    // so a repeated call does nothing.
    if (this.manager.danmuAdState == MediaPlayerManager$VideoAdState.AD_STATE_NONE) {
      return;
    }
    if (this.manager.danmuAdState == MediaPlayerManager$VideoAdState.AD_STATE_DONE) {
      return;
    }
    if (this.manager.adController3 != null)
    {
      this.manager.danmuAdState = MediaPlayerManager$VideoAdState.AD_STATE_DONE;
      this.manager.adController3.destroy();
      this.manager.adController3 = null;
    }
  }
  
  @Override
  public boolean onSuccessShowAd()
  {
    Logger.log("MediaPlayerManager.java", 0, 40, this.manager.logTag, "onSuccessShowAd");
    // Marks the pause ad as playing and returns true with no condition checked.
    this.manager.pauseAdState = MediaPlayerManager$VideoAdState.AD_STATE_PLAYING;
    return true;
  }
  
  @Override
  public boolean onCloseAd()
  {
    // Clears pauseAdState before closing adController2, so the state becomes NONE even when no
    // controller exists; true is returned either way.
    this.manager.pauseAdState = MediaPlayerManager$VideoAdState.AD_STATE_NONE;
    if (this.manager.adController2 != null) {
      this.manager.adController2.close();
    }
    return true;
  }
}
