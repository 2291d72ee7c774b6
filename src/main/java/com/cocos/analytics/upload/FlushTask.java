/*
 * Runnable that calls the given uploader's flushEvents each time it is run.
 */
package com.cocos.analytics.upload;

final class FlushTask implements Runnable {

  private final EventUploader uploader;

  FlushTask(EventUploader uploader) {
    this.uploader = uploader;
  }

  @Override
  public void run() {
    uploader.flushEvents();
  }
}
