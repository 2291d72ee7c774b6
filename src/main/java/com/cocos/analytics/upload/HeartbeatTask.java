/*
 * Runnable that sends one heartbeat through EventUploader.sendHeartbeat for the given uploader,
 * and logs any runtime exception instead of letting it escape.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.log.Logger;

final class HeartbeatTask implements Runnable {

  private final EventUploader uploader;

  HeartbeatTask(EventUploader uploader) {
    this.uploader = uploader;
  }

  @Override
  public void run() {
    // An exception would silently end this periodic task.
    try {
      EventUploader.sendHeartbeat(uploader);
    } catch (RuntimeException e) {
      Logger.logException(e);
    }
  }
}
