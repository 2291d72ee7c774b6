package com.cocos.analytics.upload;

import com.cocos.analytics.log.Logger;

final class FlushTask implements Runnable {

  private final EventUploader uploader;

  FlushTask(EventUploader uploader) {
    this.uploader = uploader;
  }

  @Override
  public void run() {
    // The executor would swallow an exception unseen (and stop a periodic task).
    try {
      uploader.flushEvents();
    } catch (RuntimeException e) {
      Logger.logException(e);
    }
  }
}
