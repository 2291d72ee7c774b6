/*
 * Runnable that runs EventUploader.checkAndUploadLog for the given uploader, and logs any runtime
 * exception so that it never propagates out of run.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.log.Logger;

final class UploadTask implements Runnable {

  private final EventUploader uploader;

  UploadTask(EventUploader uploader) {
    this.uploader = uploader;
  }

  @Override
  public void run() {
    // An exception would silently end this periodic task.
    try {
      EventUploader.checkAndUploadLog(uploader);
    } catch (RuntimeException e) {
      Logger.logException(e);
    }
  }
}
