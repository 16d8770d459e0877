/*
 * Relays the result of a live-program lookup onto the manager's handler. Success and failure run
 * the same steps. When adCallback is set, it first gets info 34 with the current wall-clock time
 * in milliseconds. Then a message carrying the LiveProgInfo as obj is sent to the handler. Only
 * the message what differs, 900006 for success and 900007 for failure, which lets the handler tell
 * the two outcomes apart.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.os.Message;

import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.live.LiveProgramListener;

class MediaPlayerManager$10
  implements LiveProgramListener
{
  final MediaPlayerManager manager;

  MediaPlayerManager$10(MediaPlayerManager paramMediaPlayerManager)
  {
    this.manager = paramMediaPlayerManager;
  }
  
  @Override
  public void onSuccess(int paramInt, LiveProgInfo paramLiveProgInfo)
  {
    if (this.manager.adCallback != null) {
      this.manager.adCallback.onInfo(this.manager, 34, Long.valueOf(System.currentTimeMillis()));
    }
    Message message = this.manager.handler.obtainMessage(900006);
    message.obj = paramLiveProgInfo;
    this.manager.handler.sendMessage(message);
  }
  
  @Override
  public void onFailure(int paramInt, LiveProgInfo paramLiveProgInfo)
  {
    if (this.manager.adCallback != null) {
      this.manager.adCallback.onInfo(this.manager, 34, Long.valueOf(System.currentTimeMillis()));
    }
    Message message = this.manager.handler.obtainMessage(900007);
    message.obj = paramLiveProgInfo;
    this.manager.handler.sendMessage(message);
  }
}
