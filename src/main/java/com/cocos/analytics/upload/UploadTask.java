package com.cocos.analytics.upload;

import com.cocos.analytics.log.Logger;

final class UploadTask implements Runnable {

  private final EventUploader uploader;

  UploadTask(EventUploader uploader) {
    this.uploader = uploader;
  }

  @Override
  public void run() {
    // The executor would swallow an exception unseen (and stop a periodic task).
    try {
      EventUploader.checkAndUploadLog(uploader);
    } catch (RuntimeException e) {
      Logger.logException(e);
    }
  }
}
