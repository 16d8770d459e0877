/*
 * Binds a VideoAdListener to its owning MediaPlayerManager, keeping only the manager reference and
 * defining no callback bodies.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.videoad.VideoAdListener;

class MediaPlayerManager$14
  implements VideoAdListener
{
  final MediaPlayerManager manager;

  MediaPlayerManager$14(MediaPlayerManager paramMediaPlayerManager)
  {
    this.manager = paramMediaPlayerManager;
  }
}
